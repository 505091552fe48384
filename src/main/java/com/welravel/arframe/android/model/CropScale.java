/*
 * Holds a crop scale value and a visibility flag, and passes them through a Parcel as a 1/0 byte
 * followed by the int.
 */
package com.welravel.arframe.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.poster.model.DownloadItem;

public class CropScale extends DownloadItem implements Parcelable {
    public int scaleValue;

    public CropScale() {
    }
    public static final Creator<CropScale> CREATOR = new Creator<CropScale>() {
        @Override
        public CropScale createFromParcel(Parcel parcel) {
            CropScale bean = new CropScale(parcel);
            return bean;
        }

        @Override
        public CropScale[] newArray(int i) {
            return new CropScale[i];
        }
    };

    public CropScale(Parcel parcel) {
        visible = parcel.readByte() != 0;
        scaleValue = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // visible must stay ahead of scaleValue here, to match the read order in the Parcel
        // constructor.
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeInt(scaleValue);
    }


    public CropScale(int scaleValue, boolean visible) {
        this.scaleValue = scaleValue;
        this.visible = visible;
    }

    /**
     * Sets only scaleValue; visible keeps whatever value the inherited field starts with.
     */
    public CropScale(int scaleValue) {
        this.scaleValue = scaleValue;
    }
}
