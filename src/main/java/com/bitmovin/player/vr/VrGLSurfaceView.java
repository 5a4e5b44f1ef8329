/*
 * Renders video through OpenGL ES 2.0 with a PanoramaRenderer built for the given player. The
 * renderer also serves as the VrRenderer controller handed to callers. When
 * onSurfaceTextureAvailable is called on this view, the listener it registers on the renderer, the
 * view wraps that texture in a new Surface and passes it to its SurfaceListener.
 */
package com.bitmovin.player.vr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.bitmovin.player.api.PlayerAPI;

public class VrGLSurfaceView extends GLSurfaceView implements TextureListener {

    private PanoramaRenderer renderer;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private SurfaceListener surfaceListener;

    public VrGLSurfaceView(Context context, PlayerAPI player) {
        super(context);
        initialize(player);
    }

    private void initialize(PlayerAPI player) {
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        renderer = new PanoramaRenderer(player);
        renderer.setListener(this);
        setRenderer(renderer);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st) {
        this.surfaceTexture = st;
        surface = new Surface(surfaceTexture);
        if (surfaceListener != null) {
            // The surface is reported only here, so a listener set after this call never receives
            // it.
            surfaceListener.onSurfaceReady(surface);
        }
    }

    public void setPlayerApi(PlayerAPI playerApi){
        this.renderer.setPlayer(playerApi);
    }

    public void setSurfaceListener(SurfaceListener surfaceListener){
        this.surfaceListener = surfaceListener;
    }

    public VrRenderer getVrController() {
        return renderer;
    }

    interface SurfaceListener {
        void onSurfaceReady(Surface surface);
    }

}
