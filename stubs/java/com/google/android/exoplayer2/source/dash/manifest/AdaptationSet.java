// Stand-in for ExoPlayer 2.8: a set of interchangeable representations of a DASH period.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class AdaptationSet {

    public final List<Representation> representations;

    public AdaptationSet(List<Representation> representations) {
        this.representations = representations;
    }
}
