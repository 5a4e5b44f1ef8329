/*
 * Hosts the video output surface and switches between a plain SurfaceView and a VrGLSurfaceView.
 * The GL view is used when the player's current source has a VR content type other than NONE.
 * Whichever child is active reports its Surface through dispatchSurface to the single
 * BitmovinSurfaceListener. Only one of surfaceView and vrView is kept at a time, and a non-null
 * vrView is what marks VR as active. The pause and resume calls reach only the GL view, and
 * release detaches the listener and drops both children.
 */
package com.bitmovin.player.vr;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.bitmovin.player.api.PlayerAPI;
import com.bitmovin.player.config.vr.VRContentType;

public class VrContainerLayout extends RelativeLayout {

    private Context context;
    private SurfaceView surfaceView;
    private VrGLSurfaceView vrView;
    private BitmovinSurfaceListener surfaceListener;
    private PlayerAPI playerApi;

    public VrContainerLayout(Context context, PlayerAPI playerApi) {
        super(context);
        initialize(context, playerApi);
    }

    public void setVrRendering(boolean enabled) {
        // Returns early when the mode already matches, so calling with true while vrView exists
        // keeps the current GL view and its surface instead of rebuilding them.
        if (isVrActive() == enabled) {
            return;
        }

        if (enabled) {
            enableVrView();
        } else {
            showDefaultView();
        }
    }

    public void setPlayerApi(PlayerAPI playerApi){
        // Unlike setVrRendering, refreshVrMode does not compare with the current mode, so each
        // call rebuilds the child view, and with it the surface.
        this.playerApi = playerApi;
        refreshVrMode();
    }

    public boolean isVrActive() {
        return vrView != null;
    }

    public VrRenderer getVrController() {
        // Returns null in plain mode, so callers must check before using the controller.
        if (isVrActive()) {
            return vrView.getVrController();
        }
        return null;
    }

    public void pause() {
        if (vrView != null) {
            vrView.onPause();
        }
    }

    public void resume() {
        if (vrView != null) {
            vrView.onResume();
        }
    }

    public void release() {
        // The listener is cleared first, so any surface callbacks fired while the children are
        // removed reach no listener.
        setBitmovinSurfaceListener(null);
        removeAllViews();

        if (vrView != null) {
            vrView.onPause();
            vrView = null;
        }

        if (surfaceView != null) {
            surfaceView = null;
        }
    }

    private void initialize(Context context, PlayerAPI playerApi) {
        // The context must be stored before setPlayerApi, because refreshVrMode creates the child
        // views with it.
        this.context = context;
        setPlayerApi(playerApi);
    }

    public void refreshVrMode() {
        // Falls back to the plain view when there is no player, no source item, a null content
        // type or NONE; any other content type builds the VR view.
        if (playerApi == null) {
            showDefaultView();
            return;
        }
        if (playerApi.getConfig().getSourceItem() == null) {
            showDefaultView();
            return;
        }
        if (playerApi.getConfig().getSourceItem().getVrConfiguration().getVrContentType() == null) {
            showDefaultView();
            return;
        }
        if (playerApi.getConfig().getSourceItem().getVrConfiguration().getVrContentType() == VRContentType.NONE) {
            showDefaultView();
            return;
        }
        enableVrView();
    }

    private void showDefaultView() {
        removeAllViews();

        if (vrView != null) {
            vrView.onPause();
            vrView = null;
        }

        surfaceView = new SurfaceView(context);
        // Unlike the GL path, this callback reports null when the surface is destroyed, so the
        // listener learns that the old surface is gone.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                dispatchSurface(holder.getSurface());
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                dispatchSurface(null);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
        });
        addView(surfaceView);
    }

    private void enableVrView() {
        removeAllViews();

        if (surfaceView != null) {
            surfaceView = null;
        }

        vrView = new VrGLSurfaceView(context, playerApi);
        // The GL view reports a surface only once its texture exists, and nothing here dispatches
        // null when that surface goes away.
        vrView.setSurfaceListener(new VrGLSurfaceView.SurfaceListener() {
            @Override
            public void onSurfaceReady(Surface surface) {
                dispatchSurface(surface);
            }
        });

        addView(vrView);
    }

    private void dispatchSurface(Surface surface) {
        // Dropped silently when no listener is set, as after release.
        if (surfaceListener != null) {
            surfaceListener.onSurfaceAvailable(surface);
        }
    }

    public void setBitmovinSurfaceListener(BitmovinSurfaceListener surfaceListener){
        this.surfaceListener = surfaceListener;
    }

}
