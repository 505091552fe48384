/*
 * Represents a downloadable wall image. fromSource fills the inherited download fields from a
 * network entry, and setLocalPath mirrors the local path into imagePath. The Parcel pair carries
 * only visibility, index and imagePath.
 */
package com.welravel.arframe.android.model;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.arframe.android.net.model.WallGroupListBean;

import app.poster.model.DownloadItem;
import app.poster.model.SourceType;

public class CropWall extends DownloadItem implements Parcelable {

    public int index;
    public String imagePath;
    /**
     * background is not written to the Parcel, so an item rebuilt from a Parcel has it null.
     */
    public ColorDrawable background;

    public CropWall() {

    }

    // 转换网络需求的实体对象
    public static CropWall fromSource(WallGroupListBean.SourceListBean bean) {
        // Maps newFlag to size, groupId to priority, the thumbnail URL to localPath, sourceId to
        // version and uniqueCode to name. index, imagePath and background are left unset until
        // later calls fill them.
        CropWall result = new CropWall();
        result.sourceType = SourceType.REMOTE;
        result.size = bean.getNewFlag();
        bean.getBusinessType();
        bean.getDeviceType();
        result.priority = bean.getGroupId();
        bean.getPriority();
        bean.getSourceName();
        result.localPath = bean.getThumbnailUrl();
        result.remoteUrl = bean.getSourceUrl();
        result.version = bean.getSourceId();
        result.name = bean.getUniqueCode();
        return result;
    }

    @Override
    public String getFolderName() {
        return "Wall";
    }

    @Override
    public void setLocalPath(String localPath) {
        // imagePath mirrors the local path so the Parcel carries it.
        super.setLocalPath(localPath);
        imagePath = localPath;
    }

    public static final Creator<CropWall> CREATOR = new Creator<CropWall>() {
        @Override
        public CropWall createFromParcel(Parcel parcel) {
            CropWall bean = new CropWall(parcel);
            return bean;
        }

        @Override
        public CropWall[] newArray(int i) {
            return new CropWall[i];
        }
    };

    public CropWall(Parcel parcel) {
        // The order visible, index, imagePath must match writeToParcel.
        visible = parcel.readByte() != 0;
        index = parcel.readInt();
        imagePath = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // visible is written as a byte, 1 for true and 0 for false, and is read back by comparing
        // it against 0.
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeInt(index);
        parcel.writeString(imagePath);
    }

    /**
     * The name goes into imagePath, not the inherited name field.
     */
    public CropWall(int index, String name, boolean visible) {
        this.index = index;
        this.imagePath = name;
        this.visible = visible;
    }
}
