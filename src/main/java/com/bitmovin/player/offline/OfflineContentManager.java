package com.bitmovin.player.offline;

import android.content.Context;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.OfflineLicenseException;
import com.bitmovin.player.UnsupportedDrmException;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.options.OfflineContentOptions;

import java.io.IOException;

/**
 * API to manage offline content of the respective {@link SourceItem}.
 * Instances are created with
 * {@link #getOfflineContentManager(SourceItem, String, String, OfflineContentManagerListener, Context)}.
 * The operation can be suspended and resumed by calling {@link #suspend()} and {@link #resume()}.
 */

public class OfflineContentManager {
    /**
     * private offline content object for internal use
     */
    private OfflineContent content;

    /**
     * create a new instance of {@link OfflineContentManager}.
     * @param sourceItem
     * @param userAgent
     * @param dataDirectory
     * @param offlineContentManagerListener
     * @param context
     * @return the new {@link OfflineContentManager}
     */
    public static OfflineContentManager getOfflineContentManager(SourceItem sourceItem, String userAgent, String dataDirectory,
                                                                 OfflineContentManagerListener offlineContentManagerListener, Context context) {
        // Every call builds a new manager with its own offline content, and two managers for one
        // source item are not linked.
        return new OfflineContentManager(sourceItem, userAgent, dataDirectory, offlineContentManagerListener, context);
    }

    /**
     * construct a new OfflineContentManager instance
     * @param sourceItem
     * @param userAgent
     * @param dataDirectory
     * @param offlineContentManagerListener
     * @param context
     */
    private OfflineContentManager(SourceItem sourceItem, String userAgent, String dataDirectory,
                                  OfflineContentManagerListener offlineContentManagerListener, Context context) {
        // All later calls delegate to this object, so the manager holds no state beyond it.
        this.content = new OfflineContent(sourceItem, userAgent, dataDirectory, offlineContentManagerListener, context);
    }

    /**
     * suspend the offline download operation.
     * make sure to call resume() after using this method.
     */
    public void suspend() {
        // Calls resume() after this, or the operation stays suspended.
        content.suspend();
    }

    /**
     * resume the offline content operation
     */
    public void resume() {
        content.resume();
    }

    /**
     * release all resources of this OfflineContentManager.
     */
    public void release() {
        content.release();
    }

    /**
     * request the available offline options.
     */
    public void getOptions() {
        content.getOptions();
    }

    /**
     * process the offline operation with set content options.
     * @param offlineContentOptions
     */
    public void process(OfflineContentOptions offlineContentOptions) throws NoConnectionException {
        // Callers handle NoConnectionException when no network is available to start the
        // operation.
        content.process(offlineContentOptions);
    }

    /**
     * delete all offline data of this content
     */
    public void deleteAll() {
        content.deleteAll();
    }

    /**
     * renew offline license
     * @throws NoConnectionException
     */
    public void renewOfflineLicense() throws NoConnectionException {
        content.renewOfflineLicense();
    }

    /**
     * get remaining offline license
     * @return DrmLicenseInformation
     * @throws IOException
     * @throws UnsupportedDrmException
     * @throws OfflineLicenseException
     */
    public DrmLicenseInformation getRemainingOfflineLicenseDuration() throws IOException, UnsupportedDrmException, OfflineLicenseException {
        // Throws instead of returning null when the stored license cannot be read or checked.
        return content.getRemainingOfflineLicenseDuration();
    }

    /**
     * get OfflineSourceItem
     * @return OfflineSourceItem
     * @throws IOException
     * @throws DrmLicenseKeyExpiredException
     */
    public OfflineSourceItem getOfflineSourceItem() throws IOException, DrmLicenseKeyExpiredException {
        // Throws DrmLicenseKeyExpiredException when the stored license has expired, so callers
        // catch it before playback.
        return content.getOfflineSourceItem();
    }
}
