// Stand-in for ExoPlayer 2.8: an HLS playlist, master or media.
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.offline.FilterableManifest;

public abstract class HlsPlaylist implements FilterableManifest<HlsPlaylist, RenditionKey> {

    /** The playlist's own URI, which its relative URIs are resolved against. */
    public final String baseUri;

    protected HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
