package com.bitmovin.player.vr;

/**
 * The VR renderer as the player sees it: it calls its update callbacks once per frame.
 */
public interface VrRenderer {
    void addUpdateCallback(UpdateCallback callback);

    /**
     * Pass the same instance given to addUpdateCallback to stop its calls.
     */
    void removeUpdateCallback(UpdateCallback callback);
}
