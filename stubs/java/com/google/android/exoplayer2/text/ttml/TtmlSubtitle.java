// Stand-in for ExoPlayer 2.8: a decoded TTML document. Opened here (public, non-final, with its
// root, global styles and regions readable) for the library.
package com.google.android.exoplayer2.text.ttml;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TtmlSubtitle implements Subtitle {

    protected final TtmlNode root;
    protected final Map<String, TtmlStyle> globalStyles;
    protected final Map<String, TtmlRegion> regionMap;
    private final long[] eventTimesUs;

    public TtmlSubtitle(TtmlNode root, Map<String, TtmlStyle> globalStyles, Map<String, TtmlRegion> regionMap) {
        this.root = root;
        this.globalStyles = globalStyles != null ? Collections.unmodifiableMap(globalStyles)
                : Collections.<String, TtmlStyle>emptyMap();
        this.regionMap = regionMap != null ? Collections.unmodifiableMap(regionMap)
                : Collections.<String, TtmlRegion>emptyMap();
        this.eventTimesUs = root.getEventTimesUs();
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = Util.binarySearchCeil(eventTimesUs, timeUs, false, false);
        return index < eventTimesUs.length ? index : C.INDEX_UNSET;
    }

    @Override
    public int getEventTimeCount() {
        return eventTimesUs.length;
    }

    @Override
    public long getEventTime(int index) {
        return eventTimesUs[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return root.getCues(timeUs, globalStyles, regionMap);
    }
}
