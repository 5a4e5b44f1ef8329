package com.bitmovin.player.api;

import android.support.annotation.Nullable;

/**
 * Interface for a player UI.
 *
 * @param <T> The type of the player the UI will listen to and control.
 */
public interface UserInterfaceAPI<T extends PlayerAPI> {
    /**
     * Sets the player which this controller should listen to and interact with.
     * To release any references to a previously set player, pass in {@code null}.
     *
     * @param player The player which this UI controller should listen to and interact with, or {@code null}.
     */
    void setPlayer(@Nullable T player);

    /**
     * Returns the player which this UI controller should listen to and interact with, or {@code null}.
     */
    @Nullable
    T getPlayer();


    /**
     * Sets the visibility of the player UI.
     *
     * @param isVisible Whether the UI should be visible or not.
     */
    void setUiVisible(final boolean isVisible);

    /**
     * Returns whether the UI is visible or not.
     */
    boolean isUiVisible();

    /**
     * Returns whether the player is currently in fullscreen.
     */
    boolean isFullscreen();


    /**
     * Switches the player into fullscreen mode.
     */
    void enterFullscreen();

    /**
     * Exits the fullscreen video mode.
     */
    void exitFullscreen();

    /**
     * Returns whether the Picture-In-Picture mode is available on the current device.
     */
    boolean isPictureInPictureAvailable();

    /**
     * Returns whether the player currently in the Picture-In-Picture mode.
     */
    boolean isPictureInPicture();

    /**
     * Enters the Picture-In-Picture mode.
     */
    void enterPictureInPicture();

    /**
     * Exits the Picture-In-Picture mode.
     */
    void exitPictureInPicture();

    /**
     * Sets the poster image.
     *
     * @param imageUrl   The URL to an image
     */
    void setPosterImage(final String imageUrl, final boolean embedded);
}
