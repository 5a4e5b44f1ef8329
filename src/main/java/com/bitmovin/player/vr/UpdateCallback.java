package com.bitmovin.player.vr;

/**
 * Called by the VR renderer once per frame, before the frame is drawn.
 */
public interface UpdateCallback {
    /**
     * deltaSeconds is the time since the previous frame.
     */
    void onUpdate(double deltaSeconds);
}
