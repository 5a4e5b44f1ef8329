package com.bitmovin.player.playback.range;

/**
 * A span of media time, in the unit of the engine's buffered position.
 */
public class TimeRange {
    private final long start;
    private final long end;

    /**
     * Both ends are taken as given; nothing here orders or checks them.
     */
    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
