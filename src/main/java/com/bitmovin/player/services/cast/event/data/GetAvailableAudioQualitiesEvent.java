/*
 * Wraps the receiver's audio qualities in a player event; the array given to the constructor is
 * what listeners get back.
 */
package com.bitmovin.player.services.cast.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.config.quality.AudioQuality;

/**
 * The cast receiver's answer to getAvailableAudioQualities.
 */
public class GetAvailableAudioQualitiesEvent extends BitmovinPlayerEvent {
    private AudioQuality[] audioQualities;

    public GetAvailableAudioQualitiesEvent(AudioQuality[] audioQualities) {
        this.audioQualities = audioQualities;
    }

    /**
     * Hands out the stored array itself, not a copy, so changes made to it are seen by later
     * readers.
     */
    public AudioQuality[] getAudioQualities() {
        return audioQualities;
    }
}
