/*
 * Generates one GL texture name, binds it as an external OES texture with linear filtering and
 * edge clamping, and builds a SurfaceTexture on it so a decoder can draw frames into that texture.
 * The frame callback, which may run off the GL thread, only sets a volatile flag; the GL thread
 * polls isFrameAvailable and calls updateTexImage to latch the frame.
 */
package com.bitmovin.player.vr.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * An external texture that video frames are decoded into, with the SurfaceTexture that feeds it.
 * Must be created and updated on the GL thread.
 */
public class VideoTexture {
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private volatile boolean frameAvailable;

    public VideoTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // The texture must be bound first, because glTexParameteri changes whichever texture is
        // bound to the target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                frameAvailable = true;
            }
        });
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    /**
     * Latches the newest frame into the texture.
     */
    public void updateTexImage() {
        // The flag is cleared before latching, so a frame that arrives during updateTexImage sets
        // it again and is not missed.
        frameAvailable = false;
        surfaceTexture.updateTexImage();
    }
}
