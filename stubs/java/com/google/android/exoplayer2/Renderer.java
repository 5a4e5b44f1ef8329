// Stand-in for ExoPlayer 2.8: a renderer, here the track type it renders. The plain engine renders
// no audio or video; a renderer of text or metadata gets the one sample of its selected track and
// is asked to render at the playback position.
package com.google.android.exoplayer2;

import android.support.annotation.Nullable;

public interface Renderer {

    /** One of C.TRACK_TYPE_*. */
    int getTrackType();

    /** The engine hands over the format and the sample (starting at 0) of the selected track, or nulls for none. */
    default void setSample(@Nullable Format format, @Nullable byte[] sample) {
    }

    /** Renders what is due at the position; returns the next position (us) with work, or C.TIME_END_OF_SOURCE. */
    default long render(long positionUs) {
        return C.TIME_END_OF_SOURCE;
    }
}
