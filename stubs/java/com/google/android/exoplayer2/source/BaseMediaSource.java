// Stand-in for ExoPlayer 2.8: keeps the refresh listener and the event listeners of a media source.
package com.google.android.exoplayer2.source;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;

public abstract class BaseMediaSource implements MediaSource {

    protected final MediaSourceEventListener.EventDispatcher eventDispatcher =
            new MediaSourceEventListener.EventDispatcher(0);
    private SourceInfoRefreshListener listener;

    @Override
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public final void removeEventListener(MediaSourceEventListener eventListener) {
        eventDispatcher.removeEventListener(eventListener);
    }

    @Override
    public final void prepareSource(SourceInfoRefreshListener listener) {
        this.listener = listener;
        prepareSourceInternal();
    }

    @Override
    public final void releaseSource(SourceInfoRefreshListener listener) {
        // The argument is ignored. This stub keeps a single listener and releases at once, while
        // ExoPlayer 2.8 releases only after its last listener is removed.
        this.listener = null;
        releaseSourceInternal();
    }

    /** Reports the timeline (and manifest) to the player; may be called on any thread. */
    protected final void refreshSourceInfo(Timeline timeline, @Nullable Object manifest) {
        SourceInfoRefreshListener current = listener;
        if (current != null) {
            current.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    protected abstract void prepareSourceInternal();

    protected abstract void releaseSourceInternal();
}
