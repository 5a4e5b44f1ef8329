// Stand-in for ExoPlayer 2.8: loads a DASH manifest and offers its adaptation sets as track groups
// (opened: not final, fields and toRepresentationKeys reachable from subclasses).
package com.google.android.exoplayer2.source.dash.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashDownloadHelper extends DownloadHelper {

    protected final Uri uri;
    protected final DataSource.Factory manifestDataSourceFactory;
    @Nullable protected DashManifest manifest;

    public DashDownloadHelper(Uri uri, DataSource.Factory manifestDataSourceFactory) {
        this.uri = uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    protected void prepareInternal() throws IOException {
        manifest = ParsingLoadable.load(manifestDataSourceFactory.createDataSource(), new DashManifestParser(), uri);
    }

    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return Assertions.checkNotNull(manifest).getPeriod(periodIndex).getTrackGroups();
    }

    @Override
    public DashDownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new DashDownloadAction(uri, false, data, toRepresentationKeys(trackKeys));
    }

    @Override
    public DashDownloadAction getRemoveAction(@Nullable byte[] data) {
        return new DashDownloadAction(uri, true, data, Collections.emptyList());
    }

    protected static List<RepresentationKey> toRepresentationKeys(List<TrackKey> trackKeys) {
        List<RepresentationKey> representationKeys = new ArrayList<>(trackKeys.size());
        for (TrackKey trackKey : trackKeys) {
            representationKeys.add(new RepresentationKey(trackKey.periodIndex, trackKey.groupIndex, trackKey.trackIndex));
        }
        return representationKeys;
    }
}
