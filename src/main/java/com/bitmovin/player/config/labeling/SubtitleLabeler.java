package com.bitmovin.player.config.labeling;

import com.bitmovin.player.config.track.SubtitleTrack;

/**
 * Gives a SubtitleTrack the label shown to the user; null keeps the default label.
 */
public interface SubtitleLabeler {
    /**
     * Return null for tracks this labeler does not name.
     */
    String getSubtitleLabel(SubtitleTrack subtitleTrack);
}
