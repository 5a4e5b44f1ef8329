package com.bitmovin.player.config.media;

import android.os.Parcel;

/**
 * A source given by a manifest (DASH, HLS or Smooth Streaming) from which the player adapts the
 * quality.
 */
public abstract class AdaptiveSource extends MediaSource {

    /**
     * Adds no state; MediaSource does all the parceling.
     */
    public AdaptiveSource(MediaSourceType type, String url) {
        super(type, url);
    }

    protected AdaptiveSource(Parcel in) {
        super(in);
    }
}
