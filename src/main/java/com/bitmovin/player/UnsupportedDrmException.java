package com.bitmovin.player;

/**
 * Thrown when the DRM scheme of an offline source is not supported on this device.
 */
public class UnsupportedDrmException extends Exception {
    /**
     * Carries only a message; the rejected scheme is not held separately.
     */
    public UnsupportedDrmException(String message) {
        super(message);
    }
}
