// Stand-in for ExoPlayer 2.8: one period of a prepared source, with the track groups it offers.
package com.google.android.exoplayer2.source;

public interface MediaPeriod {

    TrackGroupArray getTrackGroups();
}
