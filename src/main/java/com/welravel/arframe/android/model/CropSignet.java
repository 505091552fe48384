/*
 * Models a placeable signet item with an image, position, angle, grid and label. fromSource fills
 * the inherited download fields from a network entry, and setLocalPath mirrors the local path into
 * imagePath. The label accessors derive a default label from kind and limit its length. The Parcel
 * pair carries thirteen fields in one fixed order; visibility and the inherited download fields
 * are not among them.
 */
package com.welravel.arframe.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.arframe.android.net.model.SignGroupListBean;

import app.poster.model.DownloadItem;
import app.poster.model.SourceType;

public class CropSignet extends DownloadItem implements Parcelable {
    public String imagePath;
    public String code;
    public int xPos;
    public int yPos;
    public int weight;
    public int angle;
    public int index;
    public int rows;
    public int cols;
    public int kind;
    public String label = "";
    public int sizeType;
    public String text;


    public CropSignet() {

    }

    // 转换网络需求的实体对象
    public static CropSignet fromSource(SignGroupListBean.SourceListBean bean) {
        // Maps newFlag to size, groupId to priority, the thumbnail URL to localPath, sourceId to
        // version and uniqueCode to name.
        CropSignet result = new CropSignet();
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
        if (bean.getSourceWorksPositionDTOList().size() > 0) {
            SignGroupListBean.SourceListBean.SourceWorksPositionDTOListBean bean2 = bean.getSourceWorksPositionDTOList().get(0);
        }
        return result;
    }

    @Override
    public String getFolderName() {
        return "Scene";
    }

    /**
     * imagePath follows the local path so that writeToParcel, which does not write localPath,
     * still carries the image location.
     */
    @Override
    public void setLocalPath(String localPath) {
        super.setLocalPath(localPath);
        imagePath = localPath;
    }

    /**
     * Fills a null or empty label lazily: kind 1 yields "相框" and every other kind yields "ArtCam".
     * The value is stored, so later calls return it unchanged.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(label)) {
            label = kind == 1 ? "相框" : "ArtCam";
        }
        return label;
    }

    /**
     * For kind 1, labels are cut to their first four characters, so "ABCDEFG" becomes "ABCD";
     * other kinds keep the full text. kind must be set before this call, and label must not be
     * null because length() is called on it.
     */
    public void setLabel(String label) {
        if (label.length() > 4 && kind == 1) {
            this.label = label.substring(0, 4);
        } else {
            this.label = label;
        }
    }

    public static final Creator<CropSignet> CREATOR = new Creator<CropSignet>() {
        @Override
        public CropSignet createFromParcel(Parcel parcel) {
            CropSignet bean = new CropSignet(parcel);
            return bean;
        }

        @Override
        public CropSignet[] newArray(int i) {
            return new CropSignet[i];
        }
    };

    /**
     * Reads the thirteen values in exactly the order writeToParcel writes them, strings and ints
     * interleaved; any change on one side must be mirrored on the other.
     */
    public CropSignet(Parcel parcel) {
        this.index = parcel.readInt();
        this.imagePath = parcel.readString();
        this.sizeType = parcel.readInt();
        this.code = parcel.readString();
        this.xPos = parcel.readInt();
        this.yPos = parcel.readInt();
        this.kind = parcel.readInt();
        this.angle = parcel.readInt();
        this.rows = parcel.readInt();
        this.cols = parcel.readInt();
        this.weight = parcel.readInt();
        this.label = parcel.readString();
        this.text = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(index);
        parcel.writeString(imagePath);
        parcel.writeInt(sizeType);
        parcel.writeString(code);
        parcel.writeInt(xPos);
        parcel.writeInt(yPos);
        parcel.writeInt(kind);
        parcel.writeInt(angle);
        parcel.writeInt(rows);
        parcel.writeInt(cols);
        parcel.writeInt(weight);
        parcel.writeString(label);
        parcel.writeString(text);
    }

    /**
     * The name goes into imagePath, not the inherited name field.
     */
    public CropSignet(int index, String name, boolean visible) {
        this.index = index;
        this.visible = visible;
        this.imagePath = name;
    }
}
