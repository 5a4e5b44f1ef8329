// Stand-in for ExoPlayer 2.8: a WebVTT cue with its start and end time in microseconds.
package com.google.android.exoplayer2.text.webvtt;

import com.google.android.exoplayer2.text.Cue;

public final class WebvttCue extends Cue {

    public final long startTime;
    public final long endTime;

    public WebvttCue(long startTime, long endTime, CharSequence text) {
        super(text);
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
