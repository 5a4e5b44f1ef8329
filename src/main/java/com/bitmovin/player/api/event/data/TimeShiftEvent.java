/*
 * Holds two doubles, a position and a shift target, taken by the constructor in that order; no
 * method here modifies either afterwards.
 */
package com.bitmovin.player.api.event.data;

public class TimeShiftEvent extends BitmovinPlayerEvent {
    private double position;
    private double target;

    public TimeShiftEvent(double position, double target) {
        this.position = position;
        this.target = target;
    }

    public double getPosition() {
        return position;
    }

    public double getTarget() {
        return target;
    }
}
