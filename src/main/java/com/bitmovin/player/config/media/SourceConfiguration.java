/*
 * Collects source items in the order they are added and hands out the first one. In a Parcel the
 * list is written and read as a typed list of SourceItem.
 */
package com.bitmovin.player.config.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.config.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources to play; the player plays the first one.
 */
public class SourceConfiguration extends Configuration {
    private List<SourceItem> sourceItems = new ArrayList<>();

    public SourceConfiguration() {
        super();
    }

    private SourceConfiguration(Parcel parcel) {
        super(parcel);
        parcel.readTypedList(sourceItems, SourceItem.CREATOR);
    }

    /**
     * Shorthand that wraps a URL in a new SourceItem and appends it.
     */
    public void addSourceItem(String url) {
        addSourceItem(new SourceItem(url));
    }

    public void addSourceItem(SourceItem sourceItem) {
        sourceItems.add(sourceItem);
    }

    /**
     * Returns null when no item was added, and otherwise the earliest item added; later items are
     * kept but are not returned here.
     */
    public SourceItem getFirstSourceItem() {
        return sourceItems.isEmpty() ? null : sourceItems.get(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sourceItems);
    }

    public static final Parcelable.Creator<SourceConfiguration> CREATOR = new Parcelable.Creator<SourceConfiguration>() {
        @Override
        public SourceConfiguration createFromParcel(Parcel in) { return new SourceConfiguration(in); }
        @Override
        public SourceConfiguration[] newArray(int size) { return new SourceConfiguration[size]; }
    };
}
