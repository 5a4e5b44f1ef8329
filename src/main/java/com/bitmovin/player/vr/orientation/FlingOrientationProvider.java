/*
 * Holds a base viewing direction plus a short-lived fling that nudges it each frame. startFling
 * begins a motion, advance applies it scaled by the frame time until the duration passes, and
 * setDirection replaces the base and cancels any fling. The enabled flag is only reported back;
 * advance does not check it.
 */
package com.bitmovin.player.vr.orientation;

import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;

class FlingOrientationProvider implements OrientationProvider {
    private boolean enabled;
    private FlingMotion fling;
    private MutableViewingDirection viewingDirection;
    private double elapsed = 0.0d;
    private double duration = 0.1d;

    public FlingOrientationProvider() {
        this.viewingDirection = new MutableViewingDirection(0.0d, 0.0d, 0.0d);
    }

    public FlingOrientationProvider(ViewingDirection direction) {
        this.viewingDirection = new MutableViewingDirection(direction);
    }

    public void advance(double deltaTime) {
        if (this.fling == null) {
            return;
        }
        this.elapsed += deltaTime;
        // The fling's Y value drives pitch, Phi drives roll and X drives yaw. The step is applied
        // even on the frame that ends the fling.
        this.viewingDirection.addAngles(this.fling.getY() * deltaTime, this.fling.getPhi() * deltaTime, this.fling.getX() * deltaTime);
        // With steps of 0.016, the seventh call reaches 0.112, which is above 0.1, so seven steps
        // are applied in total.
        if (this.elapsed > this.duration) {
            this.fling = null;
            this.elapsed = 0.0d;
        }
    }

    public void startFling(Vector3 velocity) {
        this.elapsed = 0.0d;
        this.fling = new FlingMotion(velocity);
    }

    public void setDirection(ViewingDirection direction) {
        this.elapsed = 0.0d;
        this.fling = null;
        this.viewingDirection.assign(direction);
    }

    @Override
    public void enable() {
        this.enabled = true;
    }

    @Override
    public void disable() {
        this.enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public ViewingDirection getViewingDirection() {
        return this.viewingDirection;
    }
}
