package com.bitmovin.player.api.event.data;

/**
 * Dispatched when an ad has been scheduled; carries the number of ads scheduled so far.
 */
public class AdScheduledEvent extends BitmovinPlayerEvent {
    private int numberOfAds;

    /**
     * A running total of scheduled ads, not the count added by this one scheduling.
     */
    public AdScheduledEvent(int numberOfAds) {
        this.numberOfAds = numberOfAds;
    }

    public int getNumberOfAds() {
        return numberOfAds;
    }
}
