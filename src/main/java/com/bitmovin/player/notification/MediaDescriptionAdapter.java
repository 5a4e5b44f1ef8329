package com.bitmovin.player.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.bitmovin.player.BitmovinPlayer;

/** Provides the metadata of the current media item and optionally creates a content intent. */
public interface MediaDescriptionAdapter {

    /**
     * Creates a content intent to be attached to the notification.
     */
    @Nullable
    PendingIntent createCurrentContentIntent(BitmovinPlayer player);

    /**
     * Gets a large {@link android.graphics.Bitmap} to be used as the large icon of the notification.
     *
     * <p>If the bitmap is not immediately available but will be made available later on, return
     * {@code null} and call {@link BitmovinPlayerNotificationManager.LargeIconCallback#onIconLoaded} as soon as
     * the bitmap is available. A second attempt is then made to display the bitmap in the notification.
     */
    @Nullable
    Bitmap getCurrentLargeIcon(BitmovinPlayer player, BitmovinPlayerNotificationManager.LargeIconCallback callback);
}
