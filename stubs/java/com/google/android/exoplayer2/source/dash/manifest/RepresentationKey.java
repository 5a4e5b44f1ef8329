// Stand-in for ExoPlayer 2.8: names a representation of a DASH manifest (opened: not final).
package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Not Parcelable here, unlike ExoPlayer's, so it cannot be put in an Intent or Bundle.
 */
public class RepresentationKey implements Comparable<RepresentationKey> {

    public final int periodIndex;
    public final int adaptationSetIndex;
    public final int representationIndex;

    public RepresentationKey(int periodIndex, int adaptationSetIndex, int representationIndex) {
        this.periodIndex = periodIndex;
        this.adaptationSetIndex = adaptationSetIndex;
        this.representationIndex = representationIndex;
    }

    @Override
    public int compareTo(RepresentationKey other) {
        int result = periodIndex - other.periodIndex;
        if (result == 0) {
            result = adaptationSetIndex - other.adaptationSetIndex;
            if (result == 0) {
                result = representationIndex - other.representationIndex;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RepresentationKey)) {
            return false;
        }
        return compareTo((RepresentationKey) obj) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * periodIndex + adaptationSetIndex) + representationIndex;
    }
}
