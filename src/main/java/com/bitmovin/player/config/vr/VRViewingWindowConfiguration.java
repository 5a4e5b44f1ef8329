package com.bitmovin.player.config.vr;

/**
 * Limits, in degrees, within which the VR viewing direction is held. Roll is never limited.
 */
public class VRViewingWindowConfiguration {
    private double minYaw;
    private double maxYaw;
    private double minPitch;
    private double maxPitch;

    /**
     * Values are kept as given, in degrees; nothing here checks that a minimum stays below its
     * maximum.
     */
    public VRViewingWindowConfiguration(double minYaw, double maxYaw, double minPitch, double maxPitch) {
        this.minYaw = minYaw;
        this.maxYaw = maxYaw;
        this.minPitch = minPitch;
        this.maxPitch = maxPitch;
    }

    public double getMinYaw() {
        return minYaw;
    }

    public double getMaxYaw() {
        return maxYaw;
    }

    public double getMinPitch() {
        return minPitch;
    }

    public double getMaxPitch() {
        return maxPitch;
    }
}
