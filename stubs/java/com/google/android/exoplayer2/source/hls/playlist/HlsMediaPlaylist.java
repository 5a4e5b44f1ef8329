// Stand-in for ExoPlayer 2.8: an HLS media playlist: its segments and whether it is complete.
package com.google.android.exoplayer2.source.hls.playlist;

import android.support.annotation.Nullable;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

    /** A media segment, or (as initializationSegment) the EXT-X-MAP resource. */
    public static final class Segment {

        /** Absolute. */
        public final String url;
        public final long durationUs;
        /** The EXT-X-KEY resource that decrypts this segment, absolute; null if clear. */
        @Nullable public final String fullSegmentEncryptionKeyUri;
        public final long byterangeOffset;
        /** C.LENGTH_UNSET for the whole resource. */
        public final long byterangeLength;

        public Segment(String url, long durationUs, @Nullable String fullSegmentEncryptionKeyUri, long byterangeOffset,
                       long byterangeLength) {
            this.url = url;
            this.durationUs = durationUs;
            this.fullSegmentEncryptionKeyUri = fullSegmentEncryptionKeyUri;
            this.byterangeOffset = byterangeOffset;
            this.byterangeLength = byterangeLength;
        }
    }

    public static final int PLAYLIST_TYPE_UNKNOWN = 0;
    public static final int PLAYLIST_TYPE_VOD = 1;
    public static final int PLAYLIST_TYPE_EVENT = 2;

    public final int playlistType;
    public final boolean hasEndTag;
    @Nullable public final Segment initializationSegment;
    public final List<Segment> segments;
    public final long durationUs;

    public HlsMediaPlaylist(String baseUri, int playlistType, boolean hasEndTag, @Nullable Segment initializationSegment,
                            List<Segment> segments) {
        super(baseUri);
        this.playlistType = playlistType;
        this.hasEndTag = hasEndTag;
        this.initializationSegment = initializationSegment;
        this.segments = segments;
        long duration = 0;
        for (Segment segment : segments) {
            duration += segment.durationUs;
        }
        this.durationUs = duration;
    }

    /** A media playlist is a single rendition: it is kept as it is. */
    @Override
    public HlsMediaPlaylist copy(List<RenditionKey> renditionKeys) {
        return this;
    }
}
