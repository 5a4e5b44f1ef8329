package com.bitmovin.player.config.vr;

/**
 * A rotation of the viewing direction: x turns the yaw, y the pitch and phi the roll.
 */
public class Vector3 {
    private double x;
    private double y;
    private double phi;

    /**
     * Values are kept as given; nothing here normalises or limits them.
     */
    public Vector3(double x, double y, double phi) {
        this.x = x;
        this.y = y;
        this.phi = phi;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getPhi() {
        return phi;
    }
}
