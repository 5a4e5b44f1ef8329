// Stand-in for the IMA SDK v3: facts about the playing ad.
package com.google.ads.interactivemedia.v3.api;

public class Ad {

    private final double duration;
    private final double skipTimeOffset;

    Ad(double duration, double skipTimeOffset) {
        this.duration = duration;
        this.skipTimeOffset = skipTimeOffset;
    }

    /**
     * In seconds.
     */
    public double getDuration() {
        return duration;
    }

    /**
     * Seconds after which the ad may be skipped; -1 when it may not.
     */
    public double getSkipTimeOffset() {
        return skipTimeOffset;
    }
}
