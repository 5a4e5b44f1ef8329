// Stand-in for ExoPlayer 2.8: decoded subtitles, as the cues shown at each time.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface Subtitle {

    /** The index of the first event after timeUs, or C.INDEX_UNSET. */
    int getNextEventTimeIndex(long timeUs);

    int getEventTimeCount();

    long getEventTime(int index);

    List<Cue> getCues(long timeUs);
}
