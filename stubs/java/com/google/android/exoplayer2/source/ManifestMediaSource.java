// Stand-in for ExoPlayer 2.8: what the DASH, HLS and SmoothStreaming sources share in this plain
// engine. On a thread of its own it loads the manifest, then reports it with its one-period timeline.
package com.google.android.exoplayer2.source;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public abstract class ManifestMediaSource<M> extends BaseMediaSource {

    @Nullable protected volatile M manifest;
    @Nullable private volatile IOException manifestError;

    @Override
    protected final void prepareSourceInternal() {
        new Thread(getClass().getSimpleName()) {
            @Override
            public void run() {
                try {
                    M loaded = loadManifest();
                    manifest = loaded;
                    refreshSourceInfo(createTimeline(loaded), loaded);
                } catch (IOException e) {
                    manifestError = e;
                }
            }
        }.start();
    }

    protected abstract M loadManifest() throws IOException;

    protected abstract Timeline createTimeline(M manifest);

    @Override
    public final void maybeThrowSourceInfoRefreshError() throws IOException {
        if (manifestError != null) {
            throw manifestError;
        }
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        // A period holds no resources here.
    }

    @Override
    protected final void releaseSourceInternal() {
        manifest = null;
        manifestError = null;
    }
}
