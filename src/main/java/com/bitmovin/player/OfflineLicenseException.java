package com.bitmovin.player;

/**
 * Thrown when the offline DRM license cannot be read or queried.
 */
public class OfflineLicenseException extends Exception {
    /**
     * Carries only a message; the failure that led here is not chained.
     */
    public OfflineLicenseException(String message) {
        super(message);
    }
}
