package com.bitmovin.player.config.advertising;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One ad tag to request, with the client that plays it. An {@link AdItem} lists several as a
 * waterfall: the next is tried when one fails.
 */
public class AdSource implements Parcelable {
    @SerializedName("type")
    private AdSourceType type;

    @SerializedName("tag")
    private String tag;

    /**
     * type picks the client that plays the ad; tag is the ad tag to request.
     */
    public AdSource(AdSourceType type, String tag) {
        this.type = type;
        this.tag = tag;
    }

    private AdSource(Parcel in) {
        // Same order as writeToParcel: type, then tag. AdSourceType's class loader lets the parcel
        // find its creator.
        type = in.readParcelable(AdSourceType.class.getClassLoader());
        tag = in.readString();
    }

    public AdSourceType getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written as a Parcelable, so reading it needs a class loader that knows its
        // class.
        dest.writeParcelable(type, flags);
        dest.writeString(tag);
    }

    public static final Creator<AdSource> CREATOR = new Creator<AdSource>() {
        @Override
        public AdSource createFromParcel(Parcel in) {
            return new AdSource(in);
        }

        @Override
        public AdSource[] newArray(int size) {
            return new AdSource[size];
        }
    };
}
