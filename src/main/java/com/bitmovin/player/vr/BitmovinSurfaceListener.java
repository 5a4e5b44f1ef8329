package com.bitmovin.player.vr;

import android.view.Surface;

/**
 * Told of the surface video is to be drawn on; null when the surface has been destroyed.
 */
public interface BitmovinSurfaceListener {
    /**
     * When called with null, implementations must stop drawing to the previous surface.
     */
    void onSurfaceAvailable(Surface surface);
}
