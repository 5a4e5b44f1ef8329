/*
 * Holds the time value supplied when play is reported.
 */
package com.bitmovin.player.api.event.data;

public class PlayEvent extends BitmovinPlayerEvent {
    private double time;

    public PlayEvent(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
