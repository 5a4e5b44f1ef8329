// Stand-in for ExoPlayer 2.8: told about the keys of a DefaultDrmSessionManager.
package com.google.android.exoplayer2.drm;

public interface DefaultDrmSessionEventListener {

    void onDrmKeysLoaded();

    void onDrmSessionManagerError(Exception error);
}
