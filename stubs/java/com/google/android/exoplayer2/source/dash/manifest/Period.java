// Stand-in for ExoPlayer 2.8: a period of a DASH manifest.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

public class Period {

    public final long startMs;
    /** C.TIME_UNSET when unknown. */
    public final long durationMs;
    public final List<AdaptationSet> adaptationSets;

    public Period(long startMs, long durationMs, List<AdaptationSet> adaptationSets) {
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.adaptationSets = adaptationSets;
    }

    /** One group per adaptation set, with the formats of its representations. */
    public TrackGroupArray getTrackGroups() {
        // ExoPlayer's manifest Period has no such method; its DASH media period builds the track
        // groups and can add groups for embedded event or caption tracks.
        TrackGroup[] groups = new TrackGroup[adaptationSets.size()];
        for (int i = 0; i < groups.length; i++) {
            List<Representation> representations = adaptationSets.get(i).representations;
            Format[] formats = new Format[representations.size()];
            for (int j = 0; j < formats.length; j++) {
                formats[j] = representations.get(j).format;
            }
            groups[i] = new TrackGroup(formats);
        }
        return new TrackGroupArray(groups);
    }
}
