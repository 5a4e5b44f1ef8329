// Stand-in for ExoPlayer 2.8: a parsed DASH manifest (MPD).
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.offline.FilterableManifest;

import java.util.ArrayList;
import java.util.List;

public class DashManifest implements FilterableManifest<DashManifest, RepresentationKey> {

    /** C.TIME_UNSET when unknown (live). */
    public final long durationMs;
    public final boolean dynamic;
    private final List<Period> periods;

    public DashManifest(long durationMs, boolean dynamic, List<Period> periods) {
        this.durationMs = durationMs;
        this.dynamic = dynamic;
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** Keeps the keyed representations; adaptation sets and periods left empty are dropped. */
    @Override
    public final DashManifest copy(List<RepresentationKey> keys) {
        List<Period> copyPeriods = new ArrayList<>();
        for (int p = 0; p < periods.size(); p++) {
            Period period = periods.get(p);
            List<AdaptationSet> copySets = new ArrayList<>();
            for (int a = 0; a < period.adaptationSets.size(); a++) {
                List<Representation> representations = period.adaptationSets.get(a).representations;
                List<Representation> copyRepresentations = new ArrayList<>();
                for (int r = 0; r < representations.size(); r++) {
                    if (keys.contains(new RepresentationKey(p, a, r))) {
                        copyRepresentations.add(representations.get(r));
                    }
                }
                if (!copyRepresentations.isEmpty()) {
                    copySets.add(new AdaptationSet(copyRepresentations));
                }
            }
            if (!copySets.isEmpty()) {
                copyPeriods.add(new Period(period.startMs, period.durationMs, copySets));
            }
        }
        // The duration and the starts of the kept periods stay unchanged here; ExoPlayer's copy
        // moves later periods earlier by the length of each dropped one and shortens the duration
        // to match.
        return new DashManifest(durationMs, dynamic, copyPeriods);
    }
}
