// Stand-in for ExoPlayer 2.8: loads what is needed to offer the tracks of some media, then makes its
// download and remove actions.
package com.google.android.exoplayer2.offline;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;
import java.util.List;

public abstract class DownloadHelper {

    public interface Callback {

        void onPrepared(DownloadHelper helper);

        void onPrepareError(DownloadHelper helper, IOException e);
    }

    /** Runs prepareInternal on a new thread and calls back on the calling thread's looper. */
    public void prepare(final Callback callback) {
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread("DownloadHelper") {
            @Override
            public void run() {
                try {
                    prepareInternal();
                    handler.post(() -> callback.onPrepared(DownloadHelper.this));
                } catch (final IOException e) {
                    handler.post(() -> callback.onPrepareError(DownloadHelper.this, e));
                }
            }
        }.start();
    }

    protected abstract void prepareInternal() throws IOException;

    /** The track groups of a period; call after preparing. */
    public abstract TrackGroupArray getTrackGroups(int periodIndex);

    public abstract DownloadAction getDownloadAction(@Nullable byte[] data, List<TrackKey> trackKeys);

    public abstract DownloadAction getRemoveAction(@Nullable byte[] data);
}
