/*
 * Holds one ad slot's position string and its ordered array of ad sources, named "position" and
 * "sources" for Gson. In a Parcel it is written as a string followed by a typed array. The parcel
 * constructor reads the fields in the order writeToParcel writes them, so the two must change
 * together.
 */
package com.bitmovin.player.config.advertising;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One scheduled ad: where it plays ("pre", "post", a percentage or a time such as "1:30") and
 * the sources to try in order.
 */
public class AdItem implements Parcelable {
    @SerializedName("position")
    private String position;

    @SerializedName("sources")
    private AdSource[] sources;

    /**
     * The varargs array is stored as given, so getSources returns the sources in the order they
     * were passed.
     */
    public AdItem(String position, AdSource... sources) {
        this.position = position;
        this.sources = sources;
    }

    private AdItem(Parcel in) {
        position = in.readString();
        sources = in.createTypedArray(AdSource.CREATOR);
    }

    public String getPosition() {
        return position;
    }

    public AdSource[] getSources() {
        return sources;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(position);
        dest.writeTypedArray(sources, flags);
    }

    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel in) {
            return new AdItem(in);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };
}
