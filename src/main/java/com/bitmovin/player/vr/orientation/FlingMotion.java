package com.bitmovin.player.vr.orientation;

import com.bitmovin.player.config.vr.Vector3;

/**
 * The angular velocity of one fling, copied when it starts so later changes to the given vector
 * do not affect it.
 */
class FlingMotion {
    private final double x;
    private final double y;
    private final double phi;

    /**
     * velocity must not be null. Its values are read here once, and the vector is not kept.
     */
    FlingMotion(Vector3 velocity) {
        this.x = velocity.getX();
        this.y = velocity.getY();
        this.phi = velocity.getPhi();
    }

    double getX() {
        return x;
    }

    double getY() {
        return y;
    }

    double getPhi() {
        return phi;
    }
}
