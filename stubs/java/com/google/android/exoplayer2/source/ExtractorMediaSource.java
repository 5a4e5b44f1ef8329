// Stand-in for ExoPlayer 2.8: a progressive file (e.g. MP4). In this plain engine it opens the uri
// once to check that it can be read, then reports a seekable one-period timeline of unknown
// duration; nothing is extracted, so it offers no track groups.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorMediaSource extends BaseMediaSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    @Nullable private volatile IOException openError;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected void prepareSourceInternal() {
        new Thread("ExtractorMediaSource") {
            @Override
            public void run() {
                DataSource dataSource = dataSourceFactory.createDataSource();
                try {
                    dataSource.open(new DataSpec(uri));
                    refreshSourceInfo(new SinglePeriodTimeline(C.TIME_UNSET, true, false), null);
                } catch (IOException e) {
                    openError = e;
                } finally {
                    try {
                        dataSource.close();
                    } catch (IOException e) {
                        // Nothing was read.
                    }
                }
            }
        }.start();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (openError != null) {
            throw openError;
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        return () -> TrackGroupArray.EMPTY;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // A period holds no resources here.
    }

    @Override
    protected void releaseSourceInternal() {
        openError = null;
    }
}
