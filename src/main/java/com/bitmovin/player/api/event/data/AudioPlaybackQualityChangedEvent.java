/*
 * Holds the audio quality before and after a playback-quality change, kept as its own class apart
 * from the download and general quality-changed events.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.quality.AudioQuality;

public class AudioPlaybackQualityChangedEvent extends BitmovinPlayerEvent {
    private AudioQuality oldAudioQuality;
    private AudioQuality newAudioQuality;

    public AudioPlaybackQualityChangedEvent(AudioQuality oldAudioQuality, AudioQuality newAudioQuality) {
        this.oldAudioQuality = oldAudioQuality;
        this.newAudioQuality = newAudioQuality;
    }

    public AudioQuality getOldAudioQuality() {
        return oldAudioQuality;
    }

    public AudioQuality getNewAudioQuality() {
        return newAudioQuality;
    }
}
