/*
 * Holds one deprecated Cast setting, a receiver stylesheet URL that stays null until it is set.
 * JSON fills it from the "receiverStylesheetUrl" key, and writeToParcel and the parcel constructor
 * carry it as a single string.
 */
package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Configuration for Google Cast.
 */
@Deprecated
public class CastConfiguration extends Configuration {

    @SerializedName("receiverStylesheetUrl")
    private String receiverStylesheetUrl = null;

    public CastConfiguration() {
        super();
    }

    protected CastConfiguration(Parcel parcel) {
        super(parcel);
        // A null written by writeToParcel comes back as null from readString, so an unset URL
        // stays unset after a round trip.
        receiverStylesheetUrl = parcel.readString();
    }

    public String getReceiverStylesheetUrl() {
        return receiverStylesheetUrl;
    }

    public void setReceiverStylesheetUrl(String receiverStylesheetUrl) {
        this.receiverStylesheetUrl = receiverStylesheetUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiverStylesheetUrl);
    }

    public static final Parcelable.Creator<CastConfiguration> CREATOR = new Parcelable.Creator<CastConfiguration>() {
        @Override
        public CastConfiguration createFromParcel(Parcel in) { return new CastConfiguration(in); }
        @Override
        public CastConfiguration[] newArray(int size) { return new CastConfiguration[size]; }
    };
}
