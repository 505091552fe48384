/*
 * Carries the settings of a crop area across a Parcel: the bounds rectangle, border width, corner
 * radius, opacity and crop mode. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, or the later values shift.
 */
package com.welravel.arframe.android.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.arframe.android.widget.crop.CropAreaView;

public class CropAreaData  implements Parcelable {
    public RectF bounds;
    public float borderWidth;
    public float cornerRadius;
    public float opacity;
    public CropAreaView.CropMode areaType;

    public CropAreaData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bounds, flags);
        dest.writeFloat(this.borderWidth);
        dest.writeFloat(this.cornerRadius);
        dest.writeFloat(this.opacity);
        // The mode travels as its enum ordinal, with -1 for null, so reordering CropMode changes
        // what parceled values mean.
        dest.writeInt(this.areaType == null ? -1 : this.areaType.ordinal());
    }

    public CropAreaData(Parcel in) {
        this.bounds = in.readParcelable(RectF.class.getClassLoader());
        this.borderWidth = in.readFloat();
        this.cornerRadius = in.readFloat();
        this.opacity = in.readFloat();
        int tmpAreaType = in.readInt();
        // A value of -1 restores null; any other value indexes CropMode.values().
        this.areaType = tmpAreaType == -1 ? null : CropAreaView.CropMode.values()[tmpAreaType];
    }

    public static final Creator<CropAreaData> CREATOR = new Creator<CropAreaData>() {
        @Override
        public CropAreaData createFromParcel(Parcel source) {
            return new CropAreaData(source);
        }

        @Override
        public CropAreaData[] newArray(int size) {
            return new CropAreaData[size];
        }
    };
}
