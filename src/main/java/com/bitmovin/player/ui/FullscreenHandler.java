package com.bitmovin.player.ui;

/**
 * Puts the app into and out of fullscreen for the player view, and follows the view's lifecycle.
 */
public interface FullscreenHandler {
    void onFullscreenRequested();

    void onFullscreenExitRequested();

    boolean isFullScreen();

    /**
     * onPause, onResume and onDestroy are passed on from the player view's lifecycle.
     */
    void onPause();

    void onResume();

    void onDestroy();
}
