package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Settings sent to the cast receiver: the stylesheet it applies.
 */
public class RemoteControlConfiguration extends Configuration {
    @SerializedName("receiverStylesheetUrl")
    private String receiverStylesheetUrl = null;

    public RemoteControlConfiguration() {
        super();
    }

    private RemoteControlConfiguration(Parcel parcel) {
        super(parcel);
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

    public static final Parcelable.Creator<RemoteControlConfiguration> CREATOR = new Parcelable.Creator<RemoteControlConfiguration>() {
        @Override
        public RemoteControlConfiguration createFromParcel(Parcel in) { return new RemoteControlConfiguration(in); }
        @Override
        public RemoteControlConfiguration[] newArray(int size) { return new RemoteControlConfiguration[size]; }
    };
}
