package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings sent to the cast receiver: the stylesheet it applies (those of CastConfiguration, which
 * this replaces).
 */
public class RemoteControlConfiguration extends CastConfiguration {

    public RemoteControlConfiguration() {
        super();
    }

    private RemoteControlConfiguration(Parcel parcel) {
        // Adds no fields, so all parcel data is read by the CastConfiguration constructor.
        super(parcel);
    }

    /**
     * Own CREATOR so unparcelling yields this subclass rather than a plain CastConfiguration,
     * whose CREATOR would otherwise be found.
     */
    public static final Parcelable.Creator<RemoteControlConfiguration> CREATOR = new Parcelable.Creator<RemoteControlConfiguration>() {
        @Override
        public RemoteControlConfiguration createFromParcel(Parcel in) { return new RemoteControlConfiguration(in); }
        @Override
        public RemoteControlConfiguration[] newArray(int size) { return new RemoteControlConfiguration[size]; }
    };
}
