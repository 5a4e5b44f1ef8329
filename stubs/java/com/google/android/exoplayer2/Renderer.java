// Stand-in for ExoPlayer 2.8: a renderer, here only the track type it would render (the plain
// engine renders nothing).
package com.google.android.exoplayer2;

public interface Renderer {

    /** One of C.TRACK_TYPE_*. */
    int getTrackType();
}
