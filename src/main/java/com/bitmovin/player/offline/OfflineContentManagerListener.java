/*
 * Callbacks for offline operations, each naming the SourceItem concerned. OfflineContent posts
 * every one of them to the main thread.
 */
package com.bitmovin.player.offline;

import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.options.OfflineContentOptions;

/**
 * Receives the progress and results of the offline operations of an {@link OfflineContentManager}.
 */
public interface OfflineContentManagerListener {
    /**
     * OfflineContent passes null options when its handler is not prepared at completion.
     */
    void onCompleted(SourceItem sourceItem, OfflineContentOptions offlineContentOptions);

    void onError(SourceItem sourceItem, ErrorEvent errorEvent);

    void onProgress(SourceItem sourceItem, float progress);

    void onOptionsAvailable(SourceItem sourceItem, OfflineContentOptions offlineContentOptions);

    void onDrmLicenseUpdated(SourceItem sourceItem);

    void onSuspended(SourceItem sourceItem);

    void onResumed(SourceItem sourceItem);
}
