/*
 * Holds video adaptation settings: a cap on the selectable video bitrate, an optional
 * VideoAdaptation object and a flag that allows rebuffering. Only the bitrate cap and the
 * rebuffering flag travel through a Parcel. writeToParcel writes them as an int and then a byte,
 * and the private constructor reads them back when CREATOR calls it.
 */
package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.config.adaptation.VideoAdaptation;

/**
 * Configures video adaptation.
 */
public class AdaptationConfiguration extends Configuration {
    /**
     * Integer.MAX_VALUE by default, so no int bitrate is above the cap until a smaller value is
     * set.
     */
    private int maxSelectableVideoBitrate = Integer.MAX_VALUE;

    private VideoAdaptation videoAdaptation;

    private boolean allowRebuffering = true;

    public AdaptationConfiguration() {
        super();
    }

    private AdaptationConfiguration(Parcel parcel) {
        super(parcel);
        // Reads what writeToParcel writes. Reads and writes must stay in the same order and count.
        maxSelectableVideoBitrate = parcel.readInt();
        // Only a byte of 1 reads as true; 0 or any other value reads as false.
        allowRebuffering = parcel.readByte() == 1;
    }

    public int getMaxSelectableVideoBitrate() {
        return maxSelectableVideoBitrate;
    }

    public void setMaxSelectableVideoBitrate(int maxSelectableVideoBitrate) {
        // Stored as given with no range check, so zero or a negative value is kept too.
        this.maxSelectableVideoBitrate = maxSelectableVideoBitrate;
    }

    public VideoAdaptation getVideoAdaptation() {
        return videoAdaptation;
    }

    public void setVideoAdaptation(VideoAdaptation videoAdaptation) {
        this.videoAdaptation = videoAdaptation;
    }

    public boolean isAllowRebuffering() {
        return allowRebuffering;
    }

    public void setAllowRebuffering(boolean allowRebuffering) {
        this.allowRebuffering = allowRebuffering;
    }

    /**
     * The videoAdaptation callback is not written, so it is lost when the configuration crosses a
     * parcel boundary.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxSelectableVideoBitrate);
        dest.writeByte((byte) (allowRebuffering ? 1 : 0));
    }

    public static final Parcelable.Creator<AdaptationConfiguration> CREATOR = new Parcelable.Creator<AdaptationConfiguration>() {
        @Override
        public AdaptationConfiguration createFromParcel(Parcel in) { return new AdaptationConfiguration(in); }
        @Override
        public AdaptationConfiguration[] newArray(int size) { return new AdaptationConfiguration[size]; }
    };
}
