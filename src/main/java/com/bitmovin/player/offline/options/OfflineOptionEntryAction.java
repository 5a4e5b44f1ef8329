package com.bitmovin.player.offline.options;

/**
 * The change requested for one track option; no action (null) leaves the track as it is.
 */
public enum OfflineOptionEntryAction {
    DOWNLOAD,
    DELETE,
}
