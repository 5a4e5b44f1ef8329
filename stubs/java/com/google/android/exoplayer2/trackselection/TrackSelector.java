// Stand-in for ExoPlayer 2.8: chooses the tracks each renderer plays, and tells the player when
// the choice must be made again.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    /** Returns one selection per renderer (null where a renderer plays nothing). */
    public abstract TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray trackGroups);

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
