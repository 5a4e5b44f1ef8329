// Stand-in for ExoPlayer 2.8: media the player prepares. In this plain engine a source reports its
// timeline (and manifest) through the refresh listener and offers one period with its track groups.
package com.google.android.exoplayer2.source;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    interface SourceInfoRefreshListener {
        /** May be called on any thread. */
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest);
    }

    /** Names a period of the timeline. */
    final class MediaPeriodId {

        /**
         * ExoPlayer's id also carries ad indices; here equality compares the period index only.
         */
        public final int periodIndex;

        public MediaPeriodId(int periodIndex) {
            this.periodIndex = periodIndex;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof MediaPeriodId && ((MediaPeriodId) obj).periodIndex == periodIndex;
        }

        @Override
        public int hashCode() {
            return periodIndex;
        }
    }

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    void removeEventListener(MediaSourceEventListener eventListener);

    /** Starts preparing; the source calls the listener once its timeline is known. */
    void prepareSource(SourceInfoRefreshListener listener);

    /** Throws the error that stopped the source from refreshing its timeline, if any. */
    void maybeThrowSourceInfoRefreshError() throws IOException;

    /** Called after the timeline is known. */
    MediaPeriod createPeriod(MediaPeriodId id);

    void releasePeriod(MediaPeriod mediaPeriod);

    void releaseSource(SourceInfoRefreshListener listener);
}
