// Stand-in for ExoPlayer 2.8: a list of metadata entries (ID3 frames, event messages).
package com.google.android.exoplayer2.metadata;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike ExoPlayer's Metadata, this stub does not implement Parcelable.
 */
public final class Metadata {

    /** One piece of metadata. */
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public Metadata(List<? extends Entry> entries) {
        this.entries = entries.toArray(new Entry[0]);
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Metadata && Arrays.equals(entries, ((Metadata) obj).entries);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(entries);
    }
}
