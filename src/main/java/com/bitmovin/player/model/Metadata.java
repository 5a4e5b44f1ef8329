package com.bitmovin.player.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Timed metadata found in the stream: a list of entries of one type (ID3 frames or event
 * messages).
 */
public class Metadata {

    /**
     * One piece of metadata; the type names its kind, e.g. "ID3" or "EMSG".
     */
    public interface Entry {
        String getType();
    }

    private final List<Entry> entries;

    public Metadata(List<? extends Entry> entries) {
        // The list is copied, so later changes to the caller's list do not reach this metadata. A
        // null list throws.
        this.entries = new ArrayList<>(entries);
    }

    public int length() {
        return entries.size();
    }

    public Entry get(int index) {
        return entries.get(index);
    }
}
