// Stand-in for ExoPlayer 2.8: the 2.8 form of the media source events (windowIndex, MediaPeriodId,
// LoadEventInfo, MediaLoadData).
package com.google.android.exoplayer2.source;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public interface MediaSourceEventListener {

    /** A load of data. */
    final class LoadEventInfo {

        public final DataSpec dataSpec;
        public final long elapsedRealtimeMs;
        public final long loadDurationMs;
        public final long bytesLoaded;

        public LoadEventInfo(DataSpec dataSpec, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
            this.dataSpec = dataSpec;
            this.elapsedRealtimeMs = elapsedRealtimeMs;
            this.loadDurationMs = loadDurationMs;
            this.bytesLoaded = bytesLoaded;
        }
    }

    /** The media a load is for. */
    final class MediaLoadData {

        public final int dataType;
        public final int trackType;
        @Nullable public final Format trackFormat;
        public final long mediaStartTimeMs;
        public final long mediaEndTimeMs;

        /**
         * Unlike ExoPlayer 2.8, this holds no track selection reason or track selection data.
         */
        public MediaLoadData(int dataType, int trackType, @Nullable Format trackFormat, long mediaStartTimeMs,
                             long mediaEndTimeMs) {
            this.dataType = dataType;
            this.trackType = trackType;
            this.trackFormat = trackFormat;
            this.mediaStartTimeMs = mediaStartTimeMs;
            this.mediaEndTimeMs = mediaEndTimeMs;
        }
    }

    /** Calls each listener on its handler's thread. */
    final class EventDispatcher {

        private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();
        private final CopyOnWriteArrayList<MediaSourceEventListener> listeners = new CopyOnWriteArrayList<>();
        private final int windowIndex;

        /**
         * Unlike ExoPlayer 2.8, the dispatcher has no period id or media time offset of its own:
         * each event takes its period id from the caller.
         */
        public EventDispatcher(int windowIndex) {
            this.windowIndex = windowIndex;
        }

        public synchronized void addEventListener(Handler handler, MediaSourceEventListener listener) {
            handlers.add(handler);
            listeners.add(listener);
        }

        public synchronized void removeEventListener(MediaSourceEventListener listener) {
            // Only the first registration of the listener is removed. ExoPlayer 2.8 removes every
            // entry that holds it, so here a listener added twice still gets events after one
            // removal.
            int index = listeners.indexOf(listener);
            if (index >= 0) {
                listeners.remove(index);
                handlers.remove(index);
            }
        }

        public void mediaPeriodCreated(final MediaSource.MediaPeriodId id) {
            post(listener -> listener.onMediaPeriodCreated(windowIndex, id));
        }

        public void mediaPeriodReleased(final MediaSource.MediaPeriodId id) {
            post(listener -> listener.onMediaPeriodReleased(windowIndex, id));
        }

        public void readingStarted(final MediaSource.MediaPeriodId id) {
            post(listener -> listener.onReadingStarted(windowIndex, id));
        }

        public void loadStarted(final MediaSource.MediaPeriodId id, final LoadEventInfo info, final MediaLoadData data) {
            post(listener -> listener.onLoadStarted(windowIndex, id, info, data));
        }

        public void loadCompleted(final MediaSource.MediaPeriodId id, final LoadEventInfo info, final MediaLoadData data) {
            post(listener -> listener.onLoadCompleted(windowIndex, id, info, data));
        }

        public void loadCanceled(final MediaSource.MediaPeriodId id, final LoadEventInfo info, final MediaLoadData data) {
            post(listener -> listener.onLoadCanceled(windowIndex, id, info, data));
        }

        public void loadError(final MediaSource.MediaPeriodId id, final LoadEventInfo info, final MediaLoadData data,
                              final IOException error, final boolean wasCanceled) {
            post(listener -> listener.onLoadError(windowIndex, id, info, data, error, wasCanceled));
        }

        /**
         * Unlike ExoPlayer 2.8, there is no upstreamDiscarded method, so onUpstreamDiscarded is
         * never called through this dispatcher.
         */
        public void downstreamFormatChanged(final MediaSource.MediaPeriodId id, final MediaLoadData data) {
            post(listener -> listener.onDownstreamFormatChanged(windowIndex, id, data));
        }

        private synchronized void post(final Event event) {
            for (int i = 0; i < listeners.size(); i++) {
                final MediaSourceEventListener listener = listeners.get(i);
                handlers.get(i).post(() -> event.send(listener));
            }
        }

        private interface Event {
            void send(MediaSourceEventListener listener);
        }
    }

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                       LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                         LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                     LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
                     boolean wasCanceled);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                   MediaLoadData mediaLoadData);
}
