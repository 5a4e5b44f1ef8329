/*
 * Holds one style setting, whether the player's built-in UI is enabled, and carries it across a
 * Parcel as a single byte; a new configuration starts with the UI enabled.
 */
package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Look of the player view: whether the built-in player UI is shown.
 */
public class StyleConfiguration extends Configuration {
    private boolean uiEnabled = true;

    public StyleConfiguration() {
        super();
    }

    private StyleConfiguration(Parcel parcel) {
        super(parcel);
        // The flag travels as one byte: writeToParcel stores 1 for true and 0 for false, and only
        // 1 reads back as true.
        uiEnabled = parcel.readByte() == 1;
    }

    public boolean isUiEnabled() {
        return uiEnabled;
    }

    public void setUiEnabled(boolean uiEnabled) {
        this.uiEnabled = uiEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (uiEnabled ? 1 : 0));
    }

    public static final Parcelable.Creator<StyleConfiguration> CREATOR = new Parcelable.Creator<StyleConfiguration>() {
        @Override
        public StyleConfiguration createFromParcel(Parcel in) { return new StyleConfiguration(in); }
        @Override
        public StyleConfiguration[] newArray(int size) { return new StyleConfiguration[size]; }
    };
}
