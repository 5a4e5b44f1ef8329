// Stand-in for ExoPlayer 2.8: media of one sample in one format, e.g. a side-loaded subtitle file.
// It reads the whole file, then reports a one-period timeline whose track group holds the format.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public final class SingleSampleMediaSource extends BaseMediaSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(uri, dataSourceFactory, format, durationUs);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final TrackGroupArray trackGroups;
    private final long durationUs;
    @Nullable private volatile byte[] sample;
    @Nullable private volatile IOException loadError;

    private SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.trackGroups = new TrackGroupArray(new TrackGroup(format));
        this.durationUs = durationUs;
    }

    @Override
    protected void prepareSourceInternal() {
        // ExoPlayer's SingleSampleMediaSource reports its timeline at once and leaves the loading
        // to its media period. This stub instead reads the whole file on its own thread first. So
        // the timeline arrives only after that read, and never arrives if the read fails.
        new Thread("SingleSampleMediaSource") {
            @Override
            public void run() {
                DataSourceInputStream input = new DataSourceInputStream(dataSourceFactory.createDataSource(),
                        new DataSpec(uri));
                try {
                    sample = Util.toByteArray(input);
                    refreshSourceInfo(new SinglePeriodTimeline(durationUs, true, false), null);
                } catch (IOException e) {
                    loadError = e;
                } finally {
                    Util.closeQuietly(input);
                }
            }
        }.start();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // In ExoPlayer this method throws nothing for this source, while here it rethrows the
        // error from the background read.
        if (loadError != null) {
            throw loadError;
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        byte[] periodSample = sample;
        return new MediaPeriod() {
            @Override
            public TrackGroupArray getTrackGroups() {
                return trackGroups;
            }

            @Override
            public byte[] getSample(int groupIndex) {
                return periodSample;
            }
        };
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // A period holds no resources here.
    }

    @Override
    protected void releaseSourceInternal() {
        sample = null;
        loadError = null;
    }
}
