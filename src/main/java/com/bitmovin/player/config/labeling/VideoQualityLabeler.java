package com.bitmovin.player.config.labeling;

import com.bitmovin.player.config.quality.VideoQuality;

/**
 * Gives a VideoQuality the label shown to the user; null keeps the default label.
 */
public interface VideoQualityLabeler {
    /**
     * Return null for qualities this labeler does not name.
     */
    String getVideoQualityLabel(VideoQuality videoQuality);
}
