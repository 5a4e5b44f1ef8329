/*
 * Carries an added audio track and a time value, both fixed when the event is constructed and
 * exposed only through getters.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.track.AudioTrack;

public class AudioAddedEvent extends BitmovinPlayerEvent {
    private AudioTrack audioTrack;
    private double time;

    public AudioAddedEvent(AudioTrack audioTrack, double time) {
        this.audioTrack = audioTrack;
        this.time = time;
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public double getTime() {
        return time;
    }
}
