package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the configuration sections. Each subclass parcels its own fields, so the base reads and
 * writes nothing.
 */
public abstract class Configuration implements Parcelable {

    public Configuration() {

    }

    /**
     * Reads nothing, so each subclass reads its own fields in write order.
     */
    protected Configuration(Parcel parcel) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
