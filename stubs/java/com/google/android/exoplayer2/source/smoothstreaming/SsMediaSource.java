// Stand-in for ExoPlayer 2.8: a SmoothStreaming source. In this plain engine it loads the manifest,
// reports it with a one-period timeline and offers its stream elements as track groups.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;

public final class SsMediaSource extends BaseMediaSource {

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
    @Nullable private volatile SsManifest manifest;
    @Nullable private volatile IOException manifestError;

    private SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    protected void prepareSourceInternal() {
        new Thread("SsMediaSource") {
            @Override
            public void run() {
                try {
                    SsManifest loaded = ParsingLoadable.load(manifestDataSourceFactory.createDataSource(),
                            new SsManifestParser(), manifestUri);
                    manifest = loaded;
                    refreshSourceInfo(new SinglePeriodTimeline(loaded.durationUs, !loaded.isLive, loaded.isLive),
                            loaded);
                } catch (IOException e) {
                    manifestError = e;
                }
            }
        }.start();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (manifestError != null) {
            throw manifestError;
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        return manifest::getTrackGroups;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // A period holds no resources here.
    }

    @Override
    protected void releaseSourceInternal() {
        manifest = null;
        manifestError = null;
    }
}
