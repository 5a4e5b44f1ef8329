package com.bitmovin.player;

/**
 * Thrown when the stored offline DRM license has expired. Not an IOException: callers catch it
 * apart from I/O errors.
 */
public class DrmLicenseKeyExpiredException extends Exception {
    /**
     * It carries only a message; no cause is attached.
     */
    public DrmLicenseKeyExpiredException(String message) {
        super(message);
    }
}
