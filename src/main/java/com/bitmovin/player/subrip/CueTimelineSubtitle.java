package com.bitmovin.player.subrip;

import android.util.LongSparseArray;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.subrip.SubripSubtitle;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Subtitle over SubRip cues where each non-null cue runs from its own cue time up to the next cue
 * time. Overlapping cues are resolved once, at construction.
 */
public class CueTimelineSubtitle implements Subtitle {

    /**
     * Cues keyed by each cue's start time, together with the earlier cues that are still
     * active at that time.
     */
    private final LongSparseArray<List<TimedCue>> activeCuesByTime;

    /**
     * Sorted start and end times of every timed cue, duplicates kept, so the length is always
     * twice the number of timed cues.
     */
    private final long[] eventTimesUs;

    public CueTimelineSubtitle(SubripSubtitle subripSubtitle) {
        this(subripSubtitle.cues, subripSubtitle.cueTimesUs);
    }

    public CueTimelineSubtitle(Cue[] cues, long[] cueTimesUs) {
        List<TimedCue> timedCues = createTimedCues(cues, cueTimesUs);
        this.activeCuesByTime = buildCueMap(timedCues);
        this.eventTimesUs = buildEventTimes(timedCues);
    }

    @Override
    public int getEventTimeCount() {
        return eventTimesUs.length;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Non-inclusive ceiling: the first event strictly after timeUs, or -1 when timeUs is at or
        // past the last event.
        int nextIndex = Util.binarySearchCeil(eventTimesUs, timeUs, false, false);

        return nextIndex < eventTimesUs.length ? nextIndex : -1;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < eventTimesUs.length);

        return eventTimesUs[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // Inclusive floor: the last event at or before timeUs, or -1 when timeUs precedes every
        // event. An end time has no map entry, so the last start time before it is used.
        int floorIndexEventTime = Util.binarySearchFloor(eventTimesUs, timeUs, true, false);

        if (floorIndexEventTime == -1) {
            return Collections.emptyList();
        }

        List<TimedCue> activeCuesForEvent = null;
        for (int i = floorIndexEventTime; i >= 0 && activeCuesForEvent == null; i--) {
            activeCuesForEvent = activeCuesByTime.get(eventTimesUs[i]);
        }

        if (activeCuesForEvent == null || activeCuesForEvent.isEmpty()) {
            return Collections.emptyList();
        }

        // The cues are sorted by start time, but we don't know if they are sorted by end time
        // as well so check all of them.
        List<Cue> cues = new ArrayList<>();
        for (TimedCue cue : activeCuesForEvent) {
            // End times are exclusive, so a cue ending exactly at timeUs is not shown.
            if (cue.getEndTimeUs() > timeUs) {
                cues.add(cue.getCue());
            }
        }

        return cues;
    }

    /**
     * Maps each start time to the cues starting there plus the still-running cues from the
     * previous start time's list. Carried cues chain forward, so one lookup gives every
     * overlapping cue.
     */
    private static LongSparseArray<List<TimedCue>> buildCueMap(List<TimedCue> cuesSortedByStartTime) {
        LongSparseArray<List<TimedCue>> cuesByStartTime = new LongSparseArray<>();

        for (int i = 0; i < cuesSortedByStartTime.size(); i++) {
            TimedCue timedCue = cuesSortedByStartTime.get(i);
            long currentEventTime = timedCue.getStartTimeUs();
            addCue(cuesByStartTime, currentEventTime, timedCue);

            // The first cue has no earlier list to carry over from, and a cue starting with the
            // previous one joins that list, which already holds the cues still running.
            if (i == 0 || cuesSortedByStartTime.get(i - 1).getStartTimeUs() == currentEventTime) {
                continue;
            }

            // Copy all of the previous cues that are still active at this time.
            for (TimedCue prevCue : cuesByStartTime.get(cuesSortedByStartTime.get(i - 1).getStartTimeUs())) {
                // Strict comparison: a cue that ends exactly at this start is not carried.
                if (prevCue.getEndTimeUs() > currentEventTime) {
                    addCue(cuesByStartTime, currentEventTime, prevCue);
                }
            }
        }

        return cuesByStartTime;
    }

    private static void addCue(LongSparseArray<List<TimedCue>> cuesByStartTime,
                               long currentEventTime, TimedCue timedCue) {

        List<TimedCue> cuesForTime = cuesByStartTime.get(currentEventTime);

        // LongSparseArray.get returns null for a missing key.
        if (cuesForTime == null) {
            cuesForTime = new ArrayList<>();
        }

        cuesForTime.add(timedCue);

        // Needed for a new list; for an existing list it stores the same reference again.
        cuesByStartTime.put(currentEventTime, cuesForTime);
    }

    /**
     * Sorted so that the binary searches in getNextEventTimeIndex and getCues work.
     */
    private static long[] buildEventTimes(List<TimedCue> cues) {
        // Each cue defines two events.
        long[] eventTimesUs = new long[cues.size() * 2];

        for (int i = 0; i < cues.size(); i++) {
            eventTimesUs[2 * i] = cues.get(i).getStartTimeUs();
            eventTimesUs[2 * i + 1] = cues.get(i).getEndTimeUs();
        }
        Arrays.sort(eventTimesUs);

        return eventTimesUs;
    }

    /**
     * Pairs cue i with the interval from cueTimesUs[i] to cueTimesUs[i + 1]. A null entry leaves a
     * gap. Example: cues [A, null, B] with times [0, 2, 5] give A 0–2 and B 5–Long.MAX_VALUE.
     */
    private static List<TimedCue> createTimedCues(Cue[] cues, long[] cueTimesUs) {
        List<TimedCue> timedCues = new ArrayList<>();

        // An empty cue array yields no cues, without checking cueTimesUs.
        if (cues.length == 0) {
            return timedCues;
        }

        if (cues[0] == null) {
            throw new IllegalArgumentException("A cue list is not allowed to start with a null entry");
        }

        if (cues.length != cueTimesUs.length) {
            throw new IllegalArgumentException("The cue list and the cueTimes list must have the same length");
        }

        // Skip the last element as we take from the current "i" and the next cue time
        for (int i = 0; i < cues.length - 1; i++) {
            Cue cue = cues[i];

            if (cue != null) {
                long startTimeUs = cueTimesUs[i];
                // end time is the next cue time
                long endTimeUs = cueTimesUs[i + 1];

                timedCues.add(new TimedCue(cue, startTimeUs, endTimeUs));
            }
        }

        Cue cue = cues[cues.length - 1];

        if (cue != null) {
            long startTimeUs = cueTimesUs[cues.length - 1];
            // The last cue has no following time, so it never ends.
            long endTimeUs = Long.MAX_VALUE;

            timedCues.add(new TimedCue(cue, startTimeUs, endTimeUs));
        }

        // Collections.sort is stable, so cues with equal start times keep their input order.
        Collections.sort(timedCues);

        return timedCues;
    }
}
