/*
 * Wraps the receiver's video qualities in a player event; the array given to the constructor is
 * what listeners get back.
 */
package com.bitmovin.player.services.cast.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.config.quality.VideoQuality;

/**
 * The cast receiver's answer to getAvailableVideoQualities.
 */
public class GetAvailableVideoQualitiesEvent extends BitmovinPlayerEvent {
    private VideoQuality[] videoQualities;

    public GetAvailableVideoQualitiesEvent(VideoQuality[] videoQualities) {
        this.videoQualities = videoQualities;
    }

    /**
     * Hands out the stored array itself, not a copy, so changes made to it are seen by later
     * readers.
     */
    public VideoQuality[] getVideoQualities() {
        return videoQualities;
    }
}
