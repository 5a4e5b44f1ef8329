package com.bitmovin.player.vr.orientation;

import com.bitmovin.player.config.vr.ViewingDirection;

/**
 * A source of viewing direction, such as the gyroscope or touch; its direction is added to the
 * others while it is enabled.
 */
public interface OrientationProvider {
    void enable();

    void disable();

    boolean isEnabled();

    ViewingDirection getViewingDirection();
}
