// Stand-in for ExoPlayer 2.8: a SmoothStreaming source. In this plain engine it loads the manifest,
// reports it with a one-period timeline and offers its stream elements as track groups.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;

public final class SsMediaSource extends ManifestMediaSource<SsManifest> {

    public static final class Factory {

        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri manifestUri) {
            return new SsMediaSource(manifestUri, manifestDataSourceFactory);
        }
    }

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;

    private SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    protected SsManifest loadManifest() throws IOException {
        return ParsingLoadable.load(manifestDataSourceFactory.createDataSource(), new SsManifestParser(), manifestUri);
    }

    @Override
    protected Timeline createTimeline(SsManifest loaded) {
        return new SinglePeriodTimeline(loaded.durationUs, !loaded.isLive, loaded.isLive);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        // A period here only reports the manifest's track groups. The library's SsMediaPeriod also
        // builds chunk sources that load and play the media.
        return manifest::getTrackGroups;
    }
}
