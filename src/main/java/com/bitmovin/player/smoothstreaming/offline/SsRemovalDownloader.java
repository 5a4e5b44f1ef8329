/*
 * Deletes the cached segments of a Smooth Streaming manifest. With stream keys set, only the
 * segments of those tracks are removed; with none, the segments of every track are removed.
 */
package com.bitmovin.player.smoothstreaming.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloader;

import java.io.IOException;
import java.util.List;

public class SsRemovalDownloader extends SsDownloader {

    public SsRemovalDownloader(Uri manifestUri, List<StreamKey> streamKeys, DownloaderConstructorHelper constructorHelper) {
        super(manifestUri, streamKeys, constructorHelper);
    }

    @Override
    public void remove() throws InterruptedException {
        try {
            SsManifest manifest = getManifest(offlineDataSource, manifestUri);
            if (!streamKeys.isEmpty()) {
                manifest = manifest.copy(streamKeys);
            }

            // Segments are listed from the offline data source with incomplete lists allowed. An
            // IOException aborts silently, so segments already removed stay deleted and the others
            // stay cached.
            List<Segment> segments = getSegments(offlineDataSource, manifest, true);
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                removeUri(segment.dataSpec.uri);
            }
        } catch (IOException ignored) {
        }
    }
}
