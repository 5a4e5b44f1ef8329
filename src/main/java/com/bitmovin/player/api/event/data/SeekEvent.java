/*
 * Holds a position and a seek target, for example 12.0 and 60.0 for a forward jump; both are
 * doubles, so the argument order must be kept.
 */
package com.bitmovin.player.api.event.data;

public class SeekEvent extends BitmovinPlayerEvent {
    private double position;
    private double seekTarget;

    public SeekEvent(double position, double seekTarget) {
        this.position = position;
        this.seekTarget = seekTarget;
    }

    public double getPosition() {
        return position;
    }

    public double getSeekTarget() {
        return seekTarget;
    }
}
