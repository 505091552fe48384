/*
 * Represents a downloadable scene image together with a position rectangle (x, y, width, height).
 * The rectangle is taken from the first entry of the source's position list. fromSource maps a
 * network entry onto the inherited download fields and copies that rectangle. setLocalPath keeps
 * imagePath in step with localPath, so the Parcel round trip carries the image location along with
 * index, size, coordinates and visibility.
 */
package com.welravel.arframe.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.arframe.android.net.model.SceneGroupListBean;

import app.poster.model.DownloadItem;
import app.poster.model.SourceType;

public class CropScene extends DownloadItem implements Parcelable {

    public int index;
    public String imagePath;
    public int xCoordinate;
    public int yCoordinate;
    public int width;
    public int height;

    public CropScene() {

    }

    // 转换网络需求的实体对象
    public static CropScene fromSource(SceneGroupListBean.SourceListBean bean) {
        // Maps newFlag to size, groupId to priority, the thumbnail URL to localPath, sourceId to
        // version and uniqueCode to name, the same mapping the other Crop types use.
        CropScene result = new CropScene();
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
        // Only the first position entry is used; with an empty list, the coordinates and size stay
        // 0.
        if (bean.getSourceWorksPositionDTOList().size() > 0) {
            SceneGroupListBean.SourceListBean.SourceWorksPositionDTOListBean bean2 = bean.getSourceWorksPositionDTOList().get(0);
            result.xCoordinate = bean2.getXcoordinate();
            result.yCoordinate = bean2.getYcoordinate();
            result.width = bean2.getWidth();
            result.height = bean2.getHeight();
        }
        return result;
    }

    @Override
    public String getFolderName() {
        return "Scene";
    }

    @Override
    public void setLocalPath(String localPath) {
        // imagePath mirrors the local path so the Parcel carries it, since writeToParcel does not
        // write localPath.
        super.setLocalPath(localPath);
        imagePath = localPath;
    }

    public static final Creator<CropScene> CREATOR = new Creator<CropScene>() {
        @Override
        public CropScene createFromParcel(Parcel parcel) {
            CropScene bean = new CropScene(parcel);
            return bean;
        }

        @Override
        public CropScene[] newArray(int i) {
            return new CropScene[i];
        }
    };

    public CropScene(Parcel parcel) {
        // The order visible, index, imagePath, width, height, x, y must match writeToParcel.
        visible = parcel.readByte() != 0;
        index = parcel.readInt();
        imagePath = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
        xCoordinate = parcel.readInt();
        yCoordinate = parcel.readInt();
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
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(xCoordinate);
        parcel.writeInt(yCoordinate);
    }

    /**
     * Builds a scene directly from local values; imagePath is set without touching the inherited
     * localPath.
     */
    public CropScene(int index, String imagePath, int width, int height, int xCoordinate, int yCoordinate, boolean visible) {
        this.index = index;
        this.visible = visible;
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
    }
}
