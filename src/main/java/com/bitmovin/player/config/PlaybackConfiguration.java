/*
 * Holds playback settings: flags for autoplay, muted, time shift and tunneled playback, plus video
 * and audio codec lists with preset defaults. JSON fills the first three flags from the
 * "autoplay", "muted" and "timeShift" keys. Parcelling writes the flag bytes and the two string
 * arrays in one fixed order, and the private constructor reads them back in that same order, so a
 * new field must be added at the same place in both. The deprecated get-prefixed accessors just
 * call the is-prefixed ones.
 */
package com.bitmovin.player.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Configures the playback behavior of the player.
 */
public class PlaybackConfiguration extends Configuration {
    @SerializedName("autoplay")
    private boolean autoplayEnabled = false;
    @SerializedName("muted")
    private boolean muted = false;
    @SerializedName("timeShift")
    private boolean timeShiftEnabled = true;
    /**
     * The getters return this very array and the setters store the caller's array without copying,
     * so a later edit to either array changes this configuration.
     */
    private String[] videoCodecPriority = new String[] {"av1", "hevc", "hvc", "vp9", "avc"};
    private String[] audioCodecPriority = new String[] {"ec-3", "mp4a.a6", "ac-3", "mp4a.a5", "mp4a.40"};
    private boolean tunneledPlaybackEnabled = false;

    public PlaybackConfiguration() {
        super();
    }

    private PlaybackConfiguration(Parcel parcel) {
        super(parcel);

        // Each flag byte is 1 for true; any other byte reads as false.
        autoplayEnabled = parcel.readByte() == 1;
        muted = parcel.readByte() == 1;
        timeShiftEnabled = parcel.readByte() == 1;
        // createStringArray gives null where a null array was written, so a codec list set to null
        // stays null after a round trip.
        videoCodecPriority = parcel.createStringArray();
        audioCodecPriority = parcel.createStringArray();
        tunneledPlaybackEnabled = parcel.readByte() == 1;
    }

    @Deprecated
    public boolean getAutoplayEnabled() {
        return isAutoplayEnabled();
    }

    public boolean isAutoplayEnabled() {
        return autoplayEnabled;
    }

    public void setAutoplayEnabled(boolean autoplayEnabled) {
        this.autoplayEnabled = autoplayEnabled;
    }

    @Deprecated
    public boolean getMuted() {
        return isMuted();
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Deprecated
    public boolean getTimeShiftEnabled() {
        return isTimeShiftEnabled();
    }

    public boolean isTimeShiftEnabled() {
        return timeShiftEnabled;
    }

    public void setTimeShiftEnabled(boolean timeShiftEnabled) {
        this.timeShiftEnabled = timeShiftEnabled;
    }

    public String[] getVideoCodecPriority() {
        return videoCodecPriority;
    }

    public String[] getAudioCodecPriority() {
        return audioCodecPriority;
    }

    public void setVideoCodecPriority(String[] videoCodecPriority) {
        this.videoCodecPriority = videoCodecPriority;
    }

    public void setAudioCodecPriority(String[] audioCodecPriority) {
        this.audioCodecPriority = audioCodecPriority;
    }

    public boolean isTunneledPlaybackEnabled() {
        return tunneledPlaybackEnabled;
    }

    public void setTunneledPlaybackEnabled(boolean tunneledPlaybackEnabled) {
        this.tunneledPlaybackEnabled = tunneledPlaybackEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(autoplayEnabled ? 1 : 0));
        dest.writeByte((byte)(muted ? 1 : 0));
        dest.writeByte((byte)(timeShiftEnabled ? 1 : 0));
        dest.writeStringArray(videoCodecPriority);
        dest.writeStringArray(audioCodecPriority);
        // Written after the two arrays, which matches the constructor reading
        // tunneledPlaybackEnabled last.
        dest.writeByte((byte)(tunneledPlaybackEnabled ? 1 : 0));
    }

    public static final Parcelable.Creator<PlaybackConfiguration> CREATOR = new Parcelable.Creator<PlaybackConfiguration>() {
        @Override
        public PlaybackConfiguration createFromParcel(Parcel in) { return new PlaybackConfiguration(in); }
        @Override
        public PlaybackConfiguration[] newArray(int size) { return new PlaybackConfiguration[size]; }
    };
}
