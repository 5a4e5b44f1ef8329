// Stand-in for ExoPlayer 2.8: one period of a prepared source, with the track groups it offers.
// Where the plain engine has the media of a track group, it is one sample starting at 0.
package com.google.android.exoplayer2.source;

import android.support.annotation.Nullable;

public interface MediaPeriod {

    TrackGroupArray getTrackGroups();

    /** The sample of the track group at the index, or null when the period has none for it. */
    @Nullable
    default byte[] getSample(int groupIndex) {
        return null;
    }
}
