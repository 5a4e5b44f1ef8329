// Stand-in for ExoPlayer 2.8: a TTML region, where its cues are placed (fractions of the viewport).
// Opened here: public, for the library.
package com.google.android.exoplayer2.text.ttml;

import com.google.android.exoplayer2.text.Cue;

public class TtmlRegion {

    public final String id;
    public final float position;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float width;

    /** A region with no placement of its own. */
    public TtmlRegion(String id) {
        this(id, Cue.DIMEN_UNSET, Cue.DIMEN_UNSET, Cue.TYPE_UNSET, Cue.TYPE_UNSET, Cue.DIMEN_UNSET);
    }

    public TtmlRegion(String id, float position, float line, int lineType, int lineAnchor, float width) {
        this.id = id;
        this.position = position;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.width = width;
    }
}
