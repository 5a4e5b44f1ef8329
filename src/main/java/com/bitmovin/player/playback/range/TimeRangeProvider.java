package com.bitmovin.player.playback.range;

/**
 * Supplies the range the engine reports as its start and end position; null means none.
 */
public interface TimeRangeProvider {
    /**
     * Callers must check for null before reading the start or end.
     */
    TimeRange getTimeRange();
}
