// Stand-in for ExoPlayer 2.8: loads a SmoothStreaming manifest and offers its stream elements as track
// groups (opened: not final, uri and toStreamKeys reachable from subclasses).
package com.google.android.exoplayer2.source.smoothstreaming.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.StreamKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SsDownloadHelper extends DownloadHelper {

    protected final Uri uri;
    protected final DataSource.Factory manifestDataSourceFactory;
    @Nullable protected SsManifest manifest;

    public SsDownloadHelper(Uri uri, DataSource.Factory manifestDataSourceFactory) {
        this.uri = uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    protected void prepareInternal() throws IOException {
        manifest = ParsingLoadable.load(manifestDataSourceFactory.createDataSource(), new SsManifestParser(), uri);
    }

    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return Assertions.checkNotNull(manifest).getTrackGroups();
    }

    @Override
    public SsDownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new SsDownloadAction(uri, false, data, toStreamKeys(trackKeys));
    }

    @Override
    public SsDownloadAction getRemoveAction(@Nullable byte[] data) {
        return new SsDownloadAction(uri, true, data, Collections.emptyList());
    }

    protected static List<StreamKey> toStreamKeys(List<TrackKey> trackKeys) {
        List<StreamKey> streamKeys = new ArrayList<>(trackKeys.size());
        for (TrackKey trackKey : trackKeys) {
            streamKeys.add(new StreamKey(trackKey.groupIndex, trackKey.trackIndex));
        }
        return streamKeys;
    }
}
