// Stand-in for ExoPlayer 2.8: names a track of a SmoothStreaming stream element (opened: not final).
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

public class StreamKey implements Comparable<StreamKey> {

    public final int streamElementIndex;
    public final int trackIndex;

    public StreamKey(int streamElementIndex, int trackIndex) {
        this.streamElementIndex = streamElementIndex;
        this.trackIndex = trackIndex;
    }

    @Override
    public int compareTo(StreamKey other) {
        int result = streamElementIndex - other.streamElementIndex;
        return result != 0 ? result : trackIndex - other.trackIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StreamKey)) {
            return false;
        }
        return compareTo((StreamKey) obj) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * streamElementIndex + trackIndex;
    }
}
