/*
 * Immutable record of an ad that is starting, holding the client type that delivered it, its
 * click-through URL, its index in the ad queue, its duration, time offset, schedule position and
 * skip offset.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.advertising.AdSourceType;

/**
 * Dispatched when an ad starts playing. Times are in seconds; the position is the schedule
 * position the ad was given ("pre", "post", a percentage or a time).
 */
public class AdStartedEvent extends BitmovinPlayerEvent {
    private AdSourceType clientType;
    private String clickThroughUrl;
    private int indexInQueue;
    private double duration;
    private double timeOffset;
    private String position;
    private double skipOffset;

    /**
     * Argument order matters here: duration, timeOffset and skipOffset are all doubles, so
     * swapping any two of them still compiles and silently stores wrong values.
     */
    public AdStartedEvent(AdSourceType clientType, String clickThroughUrl, int indexInQueue, double duration,
                          double timeOffset, String position, double skipOffset) {
        this.clientType = clientType;
        this.clickThroughUrl = clickThroughUrl;
        this.indexInQueue = indexInQueue;
        this.duration = duration;
        this.timeOffset = timeOffset;
        this.position = position;
        this.skipOffset = skipOffset;
    }

    public AdSourceType getClientType() {
        return clientType;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public int getIndexInQueue() {
        return indexInQueue;
    }

    public double getDuration() {
        return duration;
    }

    public double getTimeOffset() {
        return timeOffset;
    }

    public String getPosition() {
        return position;
    }

    public double getSkipOffset() {
        return skipOffset;
    }
}
