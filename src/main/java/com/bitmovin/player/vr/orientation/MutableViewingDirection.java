/*
 * A ViewingDirection whose angles can be changed in place, so the providers and the controller
 * each reuse one instance instead of allocating a new one every frame. Every change goes through
 * the inherited update.
 */
package com.bitmovin.player.vr.orientation;

import com.bitmovin.player.config.vr.ViewingDirection;

class MutableViewingDirection extends ViewingDirection {
    MutableViewingDirection(double pitch, double roll, double yaw) {
        super(pitch, roll, yaw);
    }

    MutableViewingDirection(ViewingDirection direction) {
        super(direction.getPitch(), direction.getRoll(), direction.getYaw());
    }

    void addDirection(ViewingDirection direction) {
        addAngles(direction.getPitch(), direction.getRoll(), direction.getYaw());
    }

    void addAngles(double pitch, double roll, double yaw) {
        // Adds each component to the current value. The arguments are in pitch, roll, yaw order.
        update(this.pitch + pitch, this.roll + roll, this.yaw + yaw);
    }

    void assign(ViewingDirection direction) {
        assignAngles(direction.getPitch(), direction.getRoll(), direction.getYaw());
    }

    void assignAngles(double pitch, double roll, double yaw) {
        update(pitch, roll, yaw);
    }
}
