package com.bitmovin.player.vr;

import android.graphics.SurfaceTexture;

/**
 * Told, on the GL thread, when the renderer has created the texture that video frames go to.
 */
interface TextureListener {
    /**
     * Runs on the GL thread, so work meant for other threads must be handed off.
     */
    void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);
}
