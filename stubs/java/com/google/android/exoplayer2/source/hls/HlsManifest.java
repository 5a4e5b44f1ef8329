// Stand-in for ExoPlayer 2.8: what an HLS source reports as its manifest.
package com.google.android.exoplayer2.source.hls;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

/**
 * ExoPlayer never leaves masterPlaylist null.
 */
public final class HlsManifest {

    /** Null when the source is a media playlist. */
    @Nullable public final HlsMasterPlaylist masterPlaylist;
    public final HlsMediaPlaylist mediaPlaylist;

    HlsManifest(@Nullable HlsMasterPlaylist masterPlaylist, HlsMediaPlaylist mediaPlaylist) {
        this.masterPlaylist = masterPlaylist;
        this.mediaPlaylist = mediaPlaylist;
    }
}
