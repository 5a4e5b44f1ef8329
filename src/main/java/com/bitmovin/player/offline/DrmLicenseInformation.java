package com.bitmovin.player.offline;

/**
 * The time left on a stored offline DRM license, in seconds.
 */
public class DrmLicenseInformation {
    private final long licenseDuration;
    private final long playbackDuration;

    /**
     * Package-private, so only the offline package creates it, as OfflineContent does from the
     * remaining license durations.
     */
    DrmLicenseInformation(long licenseDuration, long playbackDuration) {
        this.licenseDuration = licenseDuration;
        this.playbackDuration = playbackDuration;
    }

    /**
     * Seconds until the license expires.
     */
    public long getLicenseDuration() {
        return licenseDuration;
    }

    /**
     * Seconds of playback the license still allows.
     */
    public long getPlaybackDuration() {
        return playbackDuration;
    }
}
