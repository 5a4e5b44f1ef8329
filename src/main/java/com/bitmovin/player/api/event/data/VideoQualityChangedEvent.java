/*
 * Pairs the video quality before a switch with the one after it, both set once by the constructor
 * and read through separate getters.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.quality.VideoQuality;

public class VideoQualityChangedEvent extends BitmovinPlayerEvent {
    private VideoQuality oldVideoQuality;
    private VideoQuality newVideoQuality;

    /**
     * Argument order matters: the first quality is stored as the old one, the second as the new
     * one.
     */
    public VideoQualityChangedEvent(VideoQuality oldVideoQuality, VideoQuality newVideoQuality) {
        this.oldVideoQuality = oldVideoQuality;
        this.newVideoQuality = newVideoQuality;
    }

    public VideoQuality getOldVideoQuality() {
        return oldVideoQuality;
    }

    public VideoQuality getNewVideoQuality() {
        return newVideoQuality;
    }
}
