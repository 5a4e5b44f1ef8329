package com.bitmovin.player.api.event.data;

/**
 * Dispatched when the viewer has clicked an ad; the click-through URL is null when the ad has none.
 */
public class AdClickedEvent extends BitmovinPlayerEvent {
    private String clickThroughUrl;

    public AdClickedEvent(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    /**
     * May be null; check it before opening the link.
     */
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
