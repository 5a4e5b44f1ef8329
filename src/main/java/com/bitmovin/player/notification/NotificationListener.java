package com.bitmovin.player.notification;

import android.app.Notification;

/**
 * Told when the player notification is posted and when it is taken down.
 */
public interface NotificationListener {
    void onNotificationStarted(int notificationId, Notification notification);

    /**
     * Only the id is passed here; the notification itself is not.
     */
    void onNotificationCancelled(int notificationId);
}
