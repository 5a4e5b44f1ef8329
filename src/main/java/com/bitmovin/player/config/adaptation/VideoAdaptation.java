package com.bitmovin.player.config.adaptation;

import com.bitmovin.player.config.adaptation.data.VideoAdaptationData;

/**
 * Lets the application override the video quality the player's adaptation chose.
 */
public interface VideoAdaptation {
    /**
     * Returns the id of the video quality to use instead of the suggested one.
     */
    String onVideoAdaptation(VideoAdaptationData data);
}
