/*
 * Supplies the notification's large icon by loading the source item's poster URL with an asset
 * bitmap task, and offers no content intent. getCurrentLargeIcon either returns the bitmap cached
 * for an unchanged URL or starts a new load and returns null. The running task later stores its
 * bitmap in the shared currentBitmap field and hands it to the manager's callback.
 */
package com.bitmovin.player.notification;

import android.app.PendingIntent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.bitmovin.player.AssetBitmapTask;
import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.config.URLResource;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.util.PlayerUtils;

public class DefaultMediaDescriptor implements MediaDescriptionAdapter {
    private AssetManager assetManager;
    private Bitmap currentBitmap;

    private String currentUrl;

    private IconLoadTask iconTask;

    public DefaultMediaDescriptor(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Nullable
    @Override
    public PendingIntent createCurrentContentIntent(BitmovinPlayer player) {
        // The manager only sets a content intent when this is non-null, so the notification gets
        // none.
        return null;
    }

    @Nullable
    @Override
    public Bitmap getCurrentLargeIcon(BitmovinPlayer player, final BitmovinPlayerNotificationManager.LargeIconCallback callback) {

        // Fetch the poster source
        SourceItem sourceItem = player.getConfig().getSourceItem();
        if (sourceItem == null) {
            return null;
        }

        URLResource posterSource = sourceItem.getPosterSource();
        if (posterSource == null) {
            return null;
        }

        // Reuse the previously fetched bitmap
        String newUrl = posterSource.getUrl();
        if (PlayerUtils.equalsNullSafe(currentUrl, newUrl)) {
            // A load still running reports to the newest request, which the manager still awaits.
            if (iconTask != null) {
                iconTask.callback = callback;
            }
            // While the first load for this URL is still running, this is still null, so the
            // manager keeps waiting for the callback.
            return currentBitmap;
        }
        currentUrl = newUrl;
        // Clearing the bitmap here keeps the old poster from being returned for the new URL.
        currentBitmap = null;

        // Cancelling makes the old task skip delivery in deliverBitmap, so a late result cannot
        // overwrite currentBitmap with the previous poster.
        if (iconTask != null && iconTask.getStatus() != AsyncTask.Status.FINISHED) {
            iconTask.cancel(true);
        }

        // Load the poster asynchronously
        iconTask = new IconLoadTask(assetManager, callback);
        iconTask.execute(currentUrl);

        // Null signals that the icon will arrive later through the callback.
        return null;
    }

    private class IconLoadTask extends AssetBitmapTask {

        private BitmovinPlayerNotificationManager.LargeIconCallback callback;

        public IconLoadTask(AssetManager assetManager, BitmovinPlayerNotificationManager.LargeIconCallback callback) {
            super(assetManager);
            this.callback = callback;
        }

        protected void deliverBitmap(Bitmap bitmap) {
            // Only a task that was not cancelled and has a callback stores and delivers its
            // result. A null bitmap is stored too, but onIconLoaded ignores it.
            if (! isCancelled() && callback != null) {
                currentBitmap = bitmap;
                callback.onIconLoaded(bitmap);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }
    }
}
