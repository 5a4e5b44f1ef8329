package com.bitmovin.player.config.adaptation.data;

/**
 * The video quality the player's adaptation suggests.
 */
public class VideoAdaptationData {
    private String suggested;

    /**
     * suggested is the id of a video quality, the same kind of value onVideoAdaptation returns.
     */
    public VideoAdaptationData(String suggested) {
        this.suggested = suggested;
    }

    public String getSuggested() {
        return suggested;
    }
}
