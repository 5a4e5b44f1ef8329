// Stand-in for ExoPlayer 2.8: a progressive file (e.g. MP4). In this plain engine it opens the uri
// once to check that it can be read, then reports a seekable one-period timeline of unknown
// duration. Only an ID3 tag at the start of the file is extracted: it is the one sample of a
// metadata track; the media itself offers no track groups.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.util.Arrays;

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
    @Nullable private volatile byte[] id3Tag;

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
                    // Unlike ExoPlayer 2.8, which reports an unseekable timeline at once without
                    // opening the uri, this stub reports a seekable one only after the open and
                    // the tag read succeed. After a failure it reports no timeline at all.
                    dataSource.open(new DataSpec(uri));
                    id3Tag = readId3Tag(dataSource);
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

    /** The ID3v2 tag (header, frames) the file starts with, or null. */
    @Nullable
    private static byte[] readId3Tag(DataSource dataSource) throws IOException {
        byte[] header = new byte[10];
        if (!readFully(dataSource, header, 0) || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return null;
        }
        int size = (header[6] & 0x7F) << 21 | (header[7] & 0x7F) << 14 | (header[8] & 0x7F) << 7 | (header[9] & 0x7F);
        byte[] tag = Arrays.copyOf(header, 10 + size);
        return readFully(dataSource, tag, 10) ? tag : null;
    }

    private static boolean readFully(DataSource dataSource, byte[] buffer, int offset) throws IOException {
        while (offset < buffer.length) {
            int read = dataSource.read(buffer, offset, buffer.length - offset);
            if (read == C.RESULT_END_OF_INPUT) {
                return false;
            }
            offset += read;
        }
        return true;
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // ExoPlayer 2.8's extractor source never throws here. This stub rethrows the open error
        // once the prepare thread has stored it, and before that it does nothing.
        if (openError != null) {
            throw openError;
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        byte[] tag = id3Tag;
        if (tag == null) {
            return () -> TrackGroupArray.EMPTY;
        }
        TrackGroupArray trackGroups = new TrackGroupArray(new TrackGroup(new Format(null, null,
                MimeTypes.APPLICATION_ID3, null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null)));
        return new MediaPeriod() {
            @Override
            public TrackGroupArray getTrackGroups() {
                return trackGroups;
            }

            @Override
            public byte[] getSample(int groupIndex) {
                return tag;
            }
        };
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // A period holds no resources here.
    }

    @Override
    protected void releaseSourceInternal() {
        openError = null;
        id3Tag = null;
    }
}
