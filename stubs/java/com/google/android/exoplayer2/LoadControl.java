// Stand-in for ExoPlayer 2.8: controls buffering. The plain engine loads nothing ahead, so the
// player only keeps the instance it was given.
package com.google.android.exoplayer2;

public interface LoadControl {
}
