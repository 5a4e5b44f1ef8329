package com.bitmovin.player.ui;

/**
 * Told by the player UI when it has loaded and how large its controls are.
 */
public interface PlayerUIListener {
    void uiReady();

    /**
     * Sizes are given in the page's own pixels, not the view's.
     */
    void setUiSizes(double width, double height);
}
