/*
 * Removes the cached segments of an HLS playlist. When the rendition key list is non-empty, the
 * playlist is first narrowed by copy to those renditions; otherwise the whole playlist is covered.
 */
package com.bitmovin.player.hls.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.RenditionKey;

import java.io.IOException;
import java.util.List;

public class HlsRemovalDownloader extends HlsDownloader {

    public HlsRemovalDownloader(Uri manifestUri, List<RenditionKey> renditionKeys, DownloaderConstructorHelper constructorHelper) {
        super(manifestUri, renditionKeys, constructorHelper);
    }

    @Override
    public void remove() throws InterruptedException {
        try {
            HlsPlaylist playlist = getManifest(offlineDataSource, manifestUri);
            if (!streamKeys.isEmpty()) {
                playlist = playlist.copy(streamKeys);
            }

            // The playlist and its segments come from the offline data source. An IOException
            // stops removal quietly partway, so earlier segments are gone while later ones remain
            // cached.
            List<Segment> segments = getSegments(offlineDataSource, playlist, true);
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                removeUri(segment.dataSpec.uri);
            }
        } catch (IOException ignored) {
        }
    }
}
