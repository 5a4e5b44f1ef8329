package com.bitmovin.player.ui;

/**
 * Puts the app into and out of picture-in-picture mode for the player view.
 */
public interface PictureInPictureHandler {
    boolean isPictureInPictureAvailable();

    boolean isPictureInPicture();

    /**
     * Check isPictureInPictureAvailable first, because the mode is not always available.
     */
    void enterPictureInPicture();

    void exitPictureInPicture();
}
