// Stand-in for ExoPlayer 2.8: how a DASH representation is split into segments (SegmentBase,
// SegmentList or SegmentTemplate).
package com.google.android.exoplayer2.source.dash.manifest;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SegmentBase {

    /**
     * Exists only in this stub: ExoPlayer's SegmentBase has no getSegmentUris and reaches segments
     * through the DashSegmentIndex that a Representation returns, one segment number at a time,
     * while here each subclass lists every URI up front.
     */
    abstract List<RangedUri> getSegmentUris(Representation representation, long periodDurationMs);

    /** The whole representation is the one resource at its base URL. */
    public static final class SingleSegmentBase extends SegmentBase {

        @Override
        List<RangedUri> getSegmentUris(Representation representation, long periodDurationMs) {
            // Gives a single whole-resource entry with unset length, whereas ExoPlayer's
            // SingleSegmentBase also holds the initialization range and the index range of the
            // resource, which this stub neither stores nor fetches.
            return Collections.singletonList(new RangedUri("", 0, C.LENGTH_UNSET));
        }
    }

    /** Segments listed one by one. */
    public static final class SegmentList extends SegmentBase {

        @Nullable final RangedUri initialization;
        final List<RangedUri> mediaSegments;

        public SegmentList(@Nullable RangedUri initialization, List<RangedUri> mediaSegments) {
            this.initialization = initialization;
            this.mediaSegments = mediaSegments;
        }

        @Override
        List<RangedUri> getSegmentUris(Representation representation, long periodDurationMs) {
            List<RangedUri> uris = new ArrayList<>();
            if (initialization != null) {
                uris.add(initialization);
            }
            uris.addAll(mediaSegments);
            return uris;
        }
    }

    /** Segments named by a template, numbered by duration or listed by a timeline. */
    public static final class SegmentTemplate extends SegmentBase {

        private static final Pattern IDENTIFIER = Pattern.compile("\\$(RepresentationID|Number|Bandwidth|Time)(?:%0(\\d+)d)?\\$|\\$\\$");

        @Nullable final String initializationTemplate;
        @Nullable final String mediaTemplate;
        final long timescale;
        final long startNumber;
        final long duration;
        /** Elements {t (or C.TIME_UNSET), d, r}, or null without a SegmentTimeline. */
        @Nullable final List<long[]> timeline;

        public SegmentTemplate(@Nullable String initializationTemplate, @Nullable String mediaTemplate, long timescale,
                               long startNumber, long duration, @Nullable List<long[]> timeline) {
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
            this.timescale = timescale;
            this.startNumber = startNumber;
            this.duration = duration;
            this.timeline = timeline;
        }

        /** Without a timeline and a known period duration (live) no media segment is listed. */
        @Override
        List<RangedUri> getSegmentUris(Representation representation, long periodDurationMs) {
            List<RangedUri> uris = new ArrayList<>();
            if (initializationTemplate != null) {
                uris.add(build(initializationTemplate, representation, 0, 0));
            }
            if (mediaTemplate == null) {
                return uris;
            }
            long periodEnd = periodDurationMs == C.TIME_UNSET ? C.TIME_UNSET : periodDurationMs * timescale / 1000;
            long number = startNumber;
            if (timeline != null) {
                long time = 0;
                for (long[] element : timeline) {
                    time = element[0] != C.TIME_UNSET ? element[0] : time;
                    long repeat = element[2];
                    if (repeat < 0) {
                        // Repeats up to the end of the period.
                        repeat = periodEnd == C.TIME_UNSET ? 0 : (periodEnd - time + element[1] - 1) / element[1] - 1;
                    }
                    for (long i = 0; i <= repeat; i++) {
                        uris.add(build(mediaTemplate, representation, number++, time));
                        time += element[1];
                    }
                }
            } else if (duration > 0 && periodEnd != C.TIME_UNSET) {
                long count = (periodEnd + duration - 1) / duration;
                for (long i = 0; i < count; i++) {
                    uris.add(build(mediaTemplate, representation, number++, i * duration));
                }
            }
            return uris;
        }

        private static RangedUri build(String template, Representation representation, long number, long time) {
            Matcher matcher = IDENTIFIER.matcher(template);
            StringBuffer uri = new StringBuffer();
            while (matcher.find()) {
                String identifier = matcher.group(1);
                String value;
                if (identifier == null) {
                    value = "$";
                } else if (identifier.equals("RepresentationID")) {
                    value = representation.format.id;
                } else {
                    long numericValue = identifier.equals("Number") ? number
                            : identifier.equals("Bandwidth") ? representation.format.bitrate : time;
                    value = matcher.group(2) != null ? String.format("%0" + matcher.group(2) + "d", numericValue)
                            : Long.toString(numericValue);
                }
                matcher.appendReplacement(uri, Matcher.quoteReplacement(value));
            }
            matcher.appendTail(uri);
            return new RangedUri(uri.toString(), 0, C.LENGTH_UNSET);
        }
    }
}
