package com.bitmovin.player.config.labeling;

import com.bitmovin.player.config.quality.AudioQuality;

/**
 * Gives an AudioQuality the label shown to the user; null keeps the default label.
 */
public interface AudioQualityLabeler {
    /**
     * Return null for qualities this labeler does not name.
     */
    String getAudioQualityLabel(AudioQuality audioQuality);
}
