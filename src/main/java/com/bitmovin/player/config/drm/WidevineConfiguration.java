/*
 * Widevine variant of DRMConfiguration that fixes the scheme UUID to ExoPlayer's Widevine UUID and
 * adds an optional preferred security level string. Its parcel form is the base fields followed by
 * that string, in that order on both write and read.
 */
package com.bitmovin.player.config.drm;

import android.os.Parcel;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;

import java.util.UUID;

public class WidevineConfiguration extends DRMConfiguration {

    /**
     * DRMConfiguration.Builder.build compares against this value to decide whether to create a
     * WidevineConfiguration.
     */
    public final static UUID UUID = C.WIDEVINE_UUID;

    @Nullable
    private String preferredSecurityLevel = null;

    public static final Creator<WidevineConfiguration> CREATOR = new Creator<WidevineConfiguration>() {
        @Override
        public WidevineConfiguration createFromParcel(Parcel source) {
            return new WidevineConfiguration(source);
        }

        @Override
        public WidevineConfiguration[] newArray(int size) {
            return new WidevineConfiguration[size];
        }
    };

    private WidevineConfiguration(Parcel in) {
        super(in);
        // Read only after super(in) has consumed the base fields, matching the order in
        // writeToParcel; the value may be null.
        preferredSecurityLevel = in.readString();
    }

    public WidevineConfiguration(String licenseUrl) {
        super(licenseUrl, UUID);
    }

    /**
     * Returns the preferred security level for Widevine playback.
     *
     * @return the Widevine security level
     */
    @Nullable
    public String getPreferredSecurityLevel() {
        return preferredSecurityLevel;
    }

    /**
     * Sets the preferred security level for Widevine playback.
     *
     * @param preferredSecurityLevel the Widevine security level
     */
    public void setPreferredSecurityLevel(@Nullable String preferredSecurityLevel) {
        this.preferredSecurityLevel = preferredSecurityLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(preferredSecurityLevel);
    }
}
