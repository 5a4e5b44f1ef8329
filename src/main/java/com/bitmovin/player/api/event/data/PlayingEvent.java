/*
 * Holds the time value supplied when the playing event is built.
 */
package com.bitmovin.player.api.event.data;

public class PlayingEvent extends BitmovinPlayerEvent {
    private double time;

    public PlayingEvent(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
