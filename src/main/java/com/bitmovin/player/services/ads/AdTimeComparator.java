/*
 * Orders scheduled ads by their offset in seconds, computed against a settable content duration,
 * and puts null entries first. The difference is scaled to milliseconds and truncated to an int.
 * For example, offsets 12.5 and 10 give 2500, and offsets that differ by less than 1 ms compare
 * equal.
 */
package com.bitmovin.player.services.ads;

import java.util.Comparator;

class AdTimeComparator implements Comparator {
    private double duration;

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByOffset((ScheduledAd) lhs, (ScheduledAd) rhs);
    }

    public AdTimeComparator(double duration) {
        this.duration = duration;
    }

    public int compareByOffset(ScheduledAd lhs, ScheduledAd rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }

        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return 1;
        }

        return (int) ((lhs.getOffset(duration) - rhs.getOffset(duration)) * 1000);
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDuration() {
        return duration;
    }
}
