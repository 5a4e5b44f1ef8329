package com.bitmovin.player.config.vr;

/**
 * A direction to look in a 360 degree video, as angles in degrees. Read-only to callers; a
 * subclass changes it through {@link #update(double, double, double)}.
 */
public class ViewingDirection {
    protected double pitch;
    protected double roll;
    protected double yaw;

    /**
     * Arguments run pitch, roll, yaw, not yaw first; update takes the same order.
     */
    public ViewingDirection(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }

    public double getYaw() {
        return yaw;
    }

    /**
     * Protected, so only subclasses and classes in this package can change a direction.
     */
    protected void update(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }
}
