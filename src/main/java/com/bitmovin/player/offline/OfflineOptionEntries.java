package com.bitmovin.player.offline;

import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over the option entries of an {@link OfflineContentOptions}.
 */
public final class OfflineOptionEntries {

    /**
     * All entries in one list: video, then audio, then text.
     */
    public static List<OfflineOptionEntry> getEntries(OfflineContentOptions options) {
        // A fresh list on each call, so adding or removing items leaves the options' own lists
        // unchanged.
        List<OfflineOptionEntry> entries = new ArrayList<>();
        entries.addAll(options.getVideoOptions());
        entries.addAll(options.getAudioOptions());
        entries.addAll(options.getTextOptions());
        return entries;
    }

    private OfflineOptionEntries() {
    }
}
