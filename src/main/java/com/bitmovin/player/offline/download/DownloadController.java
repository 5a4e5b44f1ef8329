package com.bitmovin.player.offline.download;

import android.support.annotation.Nullable;

import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.google.android.exoplayer2.offline.DownloadAction;

import java.util.List;

/**
 * API to manage Download functionality for offline content.
 *
 */
public interface DownloadController {

    /**
     * Sets the listener which gets triggered in case the {@code DownloadController}
     * receives any events.
     * @param downloadCallback
     */
    void setListener(@Nullable DownloadCallback downloadCallback);

    /**
     * Release the Download controller resources needed for the download management.
     */
    void release();

    /**
     * Gets the current offline options.
     * @return {@code OfflineContentOptions}
     */
    OfflineContentOptions getCurrentOptions();

    /**
     * Get pending Download actions which need to be processed.
     * @return list containing all DownloadActions to be applied.
     */
    List<DownloadAction> getDownloadActions(OfflineContentOptions options);

    /**
     * Specifies whether the {@code DownloadController} is prepared or not
     * @return true if prepared, false otherwise
     */
    boolean isPrepared();

    /**
     * Specifies whether the {@code DownloadController} prepared with a failure
     * @return true if prepare failed, false otherwise
     */
    boolean isPrepareFailed();

    /**
     * @return action removing the downloaded content
     */
    DownloadAction getRemoveAction();

    /**
     * Suspend manager process
     */
    void stopDownloads();

    /**
     * Resume stopped manager process
     */
    void startDownloads();
}
