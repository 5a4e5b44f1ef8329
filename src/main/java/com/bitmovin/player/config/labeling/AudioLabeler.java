package com.bitmovin.player.config.labeling;

import com.bitmovin.player.config.track.AudioTrack;

/**
 * Gives an AudioTrack the label shown to the user; null keeps the default label.
 */
public interface AudioLabeler {
    /**
     * Return null for tracks this labeler does not name.
     */
    String getAudioLabel(AudioTrack audioTrack);
}
