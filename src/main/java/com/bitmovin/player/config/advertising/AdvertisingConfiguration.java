/*
 * Holds an ad schedule as an array of AdItem, read from the JSON key "schedule" through
 * AdvertisingScheduleAdapter and passed between components as a Parcelable.
 */
package com.bitmovin.player.config.advertising;

import android.os.Parcel;

import com.bitmovin.player.config.Configuration;
import com.bitmovin.player.json.AdvertisingScheduleAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class AdvertisingConfiguration extends Configuration {

    @JsonAdapter(AdvertisingScheduleAdapter.class)
    @SerializedName("schedule")
    private AdItem[] schedule;

    public AdvertisingConfiguration() {
        // Defaults to an empty array so getSchedule returns no items rather than null when no ads
        // are given.
        this.schedule = new AdItem[0];
    }

    public AdvertisingConfiguration(AdItem... schedule) {
        // Keeps the varargs array as given: calling with no arguments stores an empty array, while
        // passing null explicitly stores null.
        this.schedule = schedule;
    }

    public AdItem[] getSchedule() {
        // Returns the stored array itself, so changes to its elements reach this configuration.
        return schedule;
    }

    public static final Creator<AdvertisingConfiguration> CREATOR = new Creator<AdvertisingConfiguration>() {
        @Override
        public AdvertisingConfiguration createFromParcel(Parcel source) {
            return new AdvertisingConfiguration(source);
        }

        @Override
        public AdvertisingConfiguration[] newArray(int size) {
            return new AdvertisingConfiguration[size];
        }
    };

    private AdvertisingConfiguration(Parcel source) {
        super(source);
        // Rebuilds the array from the typed array written by writeToParcel, creating each element
        // through AdItem.CREATOR.
        schedule = source.createTypedArray(AdItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(schedule, flags);
    }
}
