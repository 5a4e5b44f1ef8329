// Stand-in for ExoPlayer 2.8: a parsed SmoothStreaming manifest: its stream elements, their tracks
// and chunks.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.FilterableManifest;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class SsManifest implements FilterableManifest<SsManifest, StreamKey> {

    /** A stream (video, audio or text) with its tracks and the start times of its chunks. */
    public static class StreamElement {

        public final Format[] formats;
        public final int chunkCount;
        private final String baseUri;
        private final String chunkTemplate;
        private final long[] chunkStartTimes;

        public StreamElement(String baseUri, String chunkTemplate, Format[] formats, long[] chunkStartTimes) {
            this.baseUri = baseUri;
            this.chunkTemplate = chunkTemplate;
            this.formats = formats;
            this.chunkStartTimes = chunkStartTimes;
            this.chunkCount = chunkStartTimes.length;
        }

        public Uri buildRequestUri(int track, int chunkIndex) {
            String chunkUrl = chunkTemplate
                    .replace("{bitrate}", Integer.toString(formats[track].bitrate))
                    .replace("{Bitrate}", Integer.toString(formats[track].bitrate))
                    .replace("{start time}", Long.toString(chunkStartTimes[chunkIndex]))
                    .replace("{start_time}", Long.toString(chunkStartTimes[chunkIndex]));
            // The library resolves the filled template as it is. Here spaces become %20 first,
            // because java.net.URI rejects them.
            return Uri.parse(URI.create(baseUri).resolve(chunkUrl.replace(" ", "%20")).toString());
        }

        StreamElement copy(Format[] formats) {
            return new StreamElement(baseUri, chunkTemplate, formats, chunkStartTimes);
        }
    }

    public final boolean isLive;
    /** C.TIME_UNSET when unknown. */
    public final long durationUs;
    public final StreamElement[] streamElements;

    public SsManifest(boolean isLive, long durationUs, StreamElement[] streamElements) {
        this.isLive = isLive;
        this.durationUs = durationUs;
        this.streamElements = streamElements;
    }

    /** One group per stream element, with the formats of its tracks. */
    public TrackGroupArray getTrackGroups() {
        TrackGroup[] groups = new TrackGroup[streamElements.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(streamElements[i].formats);
        }
        return new TrackGroupArray(groups);
    }

    /** Keeps the keyed tracks; stream elements left empty are dropped. */
    @Override
    public final SsManifest copy(List<StreamKey> streamKeys) {
        List<StreamElement> copyElements = new ArrayList<>();
        for (int i = 0; i < streamElements.length; i++) {
            List<Format> copyFormats = new ArrayList<>();
            for (int j = 0; j < streamElements[i].formats.length; j++) {
                if (streamKeys.contains(new StreamKey(i, j))) {
                    copyFormats.add(streamElements[i].formats[j]);
                }
            }
            if (!copyFormats.isEmpty()) {
                copyElements.add(streamElements[i].copy(copyFormats.toArray(new Format[0])));
            }
        }
        return new SsManifest(isLive, durationUs, copyElements.toArray(new StreamElement[0]));
    }
}
