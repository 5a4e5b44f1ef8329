// Stand-in for ExoPlayer 2.8: names a variant, audio or subtitle rendition of an HLS master playlist
// (opened: not final).
package com.google.android.exoplayer2.source.hls.playlist;

public class RenditionKey implements Comparable<RenditionKey> {

    public static final int TYPE_VARIANT = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_SUBTITLE = 2;

    public final int type;
    public final int trackIndex;

    public RenditionKey(int type, int trackIndex) {
        this.type = type;
        this.trackIndex = trackIndex;
    }

    @Override
    public int compareTo(RenditionKey other) {
        int result = type - other.type;
        return result != 0 ? result : trackIndex - other.trackIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RenditionKey)) {
            return false;
        }
        return compareTo((RenditionKey) obj) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * type + trackIndex;
    }
}
