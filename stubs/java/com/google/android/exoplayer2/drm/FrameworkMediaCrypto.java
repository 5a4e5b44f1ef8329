// Stand-in for ExoPlayer 2.8: the platform media crypto type a DrmSessionManager works with.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
