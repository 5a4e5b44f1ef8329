// Stand-in for ExoPlayer 2.8: decoded WebVTT cues; a cue shows from its start up to its end time.
// Opened here: public, with getCues() for the library.
package com.google.android.exoplayer2.text.webvtt;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WebvttSubtitle implements Subtitle {

    private final List<WebvttCue> cues;
    private final long[] sortedEventTimesUs;

    public WebvttSubtitle(List<WebvttCue> cues) {
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
        sortedEventTimesUs = new long[cues.size() * 2];
        for (int i = 0; i < cues.size(); i++) {
            sortedEventTimesUs[2 * i] = cues.get(i).startTime;
            sortedEventTimesUs[2 * i + 1] = cues.get(i).endTime;
        }
        Arrays.sort(sortedEventTimesUs);
    }

    /** All cues, in file order. */
    public List<WebvttCue> getCues() {
        return cues;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = Util.binarySearchCeil(sortedEventTimesUs, timeUs, false, false);
        return index < sortedEventTimesUs.length ? index : C.INDEX_UNSET;
    }

    @Override
    public int getEventTimeCount() {
        return sortedEventTimesUs.length;
    }

    @Override
    public long getEventTime(int index) {
        return sortedEventTimesUs[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> active = new ArrayList<>();
        // Each active cue is returned on its own here, while ExoPlayer merges overlapping cues
        // that have no position settings into one cue, with their texts on separate lines.
        for (WebvttCue cue : cues) {
            if (cue.startTime <= timeUs && timeUs < cue.endTime) {
                active.add(cue);
            }
        }
        return active;
    }
}
