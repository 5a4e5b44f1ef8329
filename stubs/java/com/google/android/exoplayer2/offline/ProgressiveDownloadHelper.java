// Stand-in for ExoPlayer 2.8: the download helper of a single media file, which offers no tracks.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

public final class ProgressiveDownloadHelper extends DownloadHelper {

    private final Uri uri;

    public ProgressiveDownloadHelper(Uri uri) {
        this.uri = uri;
    }

    @Override
    protected void prepareInternal() {
        // A single file has no manifest to load.
    }

    @Override
    public TrackGroupArray getTrackGroups(int periodIndex) {
        return TrackGroupArray.EMPTY;
    }

    @Override
    public ProgressiveDownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys) {
        return new ProgressiveDownloadAction(uri, false, data);
    }

    @Override
    public ProgressiveDownloadAction getRemoveAction(@Nullable byte[] data) {
        return new ProgressiveDownloadAction(uri, true, data);
    }
}
