// Stand-in for ExoPlayer 2.8: manages DRM sessions for the media crypto type T. The plain engine
// plays nothing encrypted, so the player only keeps the instance it was given.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
