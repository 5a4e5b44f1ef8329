/*
 * Records the time value given when the pause event is built.
 */
package com.bitmovin.player.api.event.data;

public class PausedEvent extends BitmovinPlayerEvent {
    private double time;

    public PausedEvent(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
