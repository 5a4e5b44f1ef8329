// Stand-in for ExoPlayer 2.8: a DASH source. In this plain engine it loads the manifest, reports it
// with a one-period timeline and offers the first period's adaptation sets as track groups.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;

public final class DashMediaSource extends ManifestMediaSource<DashManifest> {

    public static final class Factory {

        private final DataSource.Factory manifestDataSourceFactory;
        private ParsingLoadable.Parser<? extends DashManifest> manifestParser = new DashManifestParser();

        public Factory(DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setManifestParser(ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, manifestDataSourceFactory, manifestParser);
        }
    }

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final ParsingLoadable.Parser<? extends DashManifest> manifestParser;

    private DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                            ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.manifestParser = manifestParser;
    }

    @Override
    protected DashManifest loadManifest() throws IOException {
        return ParsingLoadable.load(manifestDataSourceFactory.createDataSource(), manifestParser, manifestUri);
    }

    @Override
    protected Timeline createTimeline(DashManifest loaded) {
        // ExoPlayer's DASH timeline has one period per manifest period and, for a live manifest, a
        // moving window; here every manifest becomes a single period over the whole duration,
        // seekable only when static.
        long durationUs = loaded.durationMs == C.TIME_UNSET ? C.TIME_UNSET : loaded.durationMs * 1000;
        return new SinglePeriodTimeline(durationUs, !loaded.dynamic, loaded.dynamic);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        // Whatever period the id names, this always offers period 0's adaptation sets, whereas
        // ExoPlayer's DASH media period serves the period the id names and loads its segments.
        DashManifest current = manifest;
        return current.getPeriod(0)::getTrackGroups;
    }
}
