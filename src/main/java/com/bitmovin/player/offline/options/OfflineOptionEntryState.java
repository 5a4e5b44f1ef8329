/*
 * States an offline track can be in; OfflineOptionEntry.setAction checks each requested action
 * against them.
 */
package com.bitmovin.player.offline.options;

public enum OfflineOptionEntryState {
    DOWNLOADED,
    DOWNLOADING,
    DELETING,
    SUSPENDED,
    NOT_DOWNLOADED,
}
