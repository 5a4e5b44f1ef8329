/*
 * Holds a cue with its start and end times in microseconds and orders cues by start time only.
 * Cues with the same start therefore compare as equal, so a stable sort keeps them in input order.
 */
package com.bitmovin.player.subrip;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.text.Cue;

public class TimedCue implements Comparable {

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast means comparing with any object that is not a TimedCue throws
        // ClassCastException.
        return compareStartTime((TimedCue) o);
    }

    private final Cue cue;
    private final long startTimeUs;
    private final long endTimeUs;

    public TimedCue(Cue cue, long startTimeUs, long endTimeUs) {
        this.cue = cue;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    public Cue getCue() {
        return cue;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public int compareStartTime(@NonNull TimedCue another) {
        return Long.compare(this.getStartTimeUs(), another.getStartTimeUs());
    }
}
