/*
 * Declares the ad source kinds, a single value IMA, which Gson maps to and from the JSON string
 * "ima" and which is parceled as its ordinal int.
 */
package com.bitmovin.player.config.advertising;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum  AdSourceType implements Parcelable {
    @SerializedName("ima")
    IMA;

    public static final Creator<AdSourceType> CREATOR = new Creator<AdSourceType>() {
        @Override
        public AdSourceType createFromParcel(Parcel source) {
            // Reads back the ordinal written by writeToParcel, so reordering or inserting
            // constants changes what earlier parcels decode to.
            return AdSourceType.values()[source.readInt()];
        }

        @Override
        public AdSourceType[] newArray(int size) {
            return new AdSourceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
