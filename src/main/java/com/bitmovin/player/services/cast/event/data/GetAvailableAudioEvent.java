/*
 * Wraps the audio track array from a cast reply in a player event that listeners read through one
 * getter.
 */
package com.bitmovin.player.services.cast.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.config.track.AudioTrack;

/**
 * The cast receiver's answer to getAvailableAudio.
 */
public class GetAvailableAudioEvent extends BitmovinPlayerEvent {
    private AudioTrack[] audioTracks;

    public GetAvailableAudioEvent(AudioTrack[] audioTracks) {
        this.audioTracks = audioTracks;
    }

    /**
     * Returns the stored array itself, so changes to it reach every later reader.
     */
    public AudioTrack[] getAudioTracks() {
        return audioTracks;
    }
}
