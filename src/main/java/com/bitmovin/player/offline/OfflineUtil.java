package com.bitmovin.player.offline;

import java.io.File;

/**
 * Where the files of one offline content live inside its data directory.
 */
public final class OfflineUtil {
    static final String CACHE_DIR = "cache";
    static final String ACTION_FILE = "actions";
    static final String TRACK_STATE_FILE = "tracks";
    static final String LICENSE_FILE = "license";

    /**
     * The track state file of the content an offline source item was made from.
     */
    public static File getTrackStateFile(OfflineSourceItem offlineSourceItem) {
        // Uses the same file name as OfflineContent, so both point at one file when the
        // directories match.
        return new File(offlineSourceItem.getDirectory(), TRACK_STATE_FILE);
    }

    private OfflineUtil() {
    }
}
