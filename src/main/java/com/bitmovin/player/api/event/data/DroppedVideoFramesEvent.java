/*
 * Pairs a dropped-frame count with an elapsed time so a listener can derive a rate; for example,
 * 30 frames over 10.0 gives 3 per unit of time.
 */
package com.bitmovin.player.api.event.data;

public class DroppedVideoFramesEvent extends BitmovinPlayerEvent {
    private int droppedFrames;
    private double elapsedTime;

    public DroppedVideoFramesEvent(int droppedFrames, double elapsedTime) {
        this.droppedFrames = droppedFrames;
        this.elapsedTime = elapsedTime;
    }

    public int getDroppedFrames() {
        return droppedFrames;
    }

    public double getElapsedTime() {
        return elapsedTime;
    }
}
