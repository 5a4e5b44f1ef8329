// Stand-in for ExoPlayer 2.8: one encoding of a DASH adaptation set and where its segments are.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;

import java.util.List;

public class Representation {

    public final Format format;
    /** Absolute. */
    public final String baseUrl;
    public final SegmentBase segmentBase;

    public Representation(Format format, String baseUrl, SegmentBase segmentBase) {
        this.format = format;
        this.baseUrl = baseUrl;
        this.segmentBase = segmentBase;
    }

    /**
     * The resources to fetch in a period of the given duration (C.TIME_UNSET if unknown),
     * initialization first, relative to baseUrl.
     */
    public List<RangedUri> getSegmentUris(long periodDurationMs) {
        return segmentBase.getSegmentUris(this, periodDurationMs);
    }
}
