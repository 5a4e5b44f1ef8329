/*
 * Parcels a single int delay so licensing settings can pass through an Android Parcel;
 * writeToParcel and the private parcel constructor must stay in step.
 */
package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Licensing settings: how long after start, in milliseconds, the licence check is sent.
 */
public class LicensingConfiguration extends Configuration {
    /**
     * Defaults to 0; with no setter, only parcel restoration here gives it another value.
     */
    private int delay = 0;

    public LicensingConfiguration() {
        super();
    }

    private LicensingConfiguration(Parcel parcel) {
        super(parcel);
        // super(parcel) reads nothing, so delay is the first and only int in the parcel.
        delay = parcel.readInt();
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write exactly what the parcel constructor reads, in the same order.
        dest.writeInt(delay);
    }

    public static final Parcelable.Creator<LicensingConfiguration> CREATOR = new Parcelable.Creator<LicensingConfiguration>() {
        @Override
        public LicensingConfiguration createFromParcel(Parcel in) { return new LicensingConfiguration(in); }
        @Override
        public LicensingConfiguration[] newArray(int size) { return new LicensingConfiguration[size]; }
    };
}
