package com.bitmovin.player.api;

/**
 * Casting the current source to a receiver device.
 */
public interface RemoteControlAPI {
    void castVideo();

    void castStop();

    /**
     * Available and casting differ: a device can be reachable while no session runs.
     */
    boolean isCasting();

    boolean isCastAvailable();
}
