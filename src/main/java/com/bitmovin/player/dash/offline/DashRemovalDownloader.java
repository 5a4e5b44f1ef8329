/*
 * Deletes from the cache the segments of a DASH manifest, limited to the stream keys when any are
 * given. An empty key list removes the segments of every representation.
 */
package com.bitmovin.player.dash.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.source.dash.offline.DashDownloader;

import java.io.IOException;
import java.util.List;

public class DashRemovalDownloader extends DashDownloader {

    public DashRemovalDownloader(Uri manifestUri, List<RepresentationKey> representationKeys, DownloaderConstructorHelper constructorHelper) {
        super(manifestUri, representationKeys, constructorHelper);
    }

    @Override
    public void remove() throws InterruptedException {
        try {
            DashManifest manifest = getManifest(offlineDataSource, manifestUri);
            if (!streamKeys.isEmpty()) {
                manifest = manifest.copy(streamKeys);
            }

            // The manifest and its segments are read through the offline data source. Any
            // IOException ends the loop silently, so segments already removed stay gone and the
            // rest stay in place. This method removes only segment URIs.
            List<Segment> segments = getSegments(offlineDataSource, manifest, true);
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                removeUri(segment.dataSpec.uri);
            }
        } catch (IOException ignored) {
        }
    }
}
