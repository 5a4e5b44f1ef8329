package com.bitmovin.player.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bitmovin.player.BitmovinPlayer;

import java.util.List;
import java.util.Map;

/** Handles custom actions sent via the notification. */
public interface CustomActionReceiver {

    /**
     * Creates a map of {@code String} action name and {@link NotificationCompat.Action action
     * instances}. These actions are posted via {@code BitmovinPlayerNotificationManager}.
     */
    Map<String, NotificationCompat.Action> createCustomActions(Context context);

    /**
     * Gets the names of actions to be included in the notification. When a custom action is
     * triggered, {@link #onCustomAction(BitmovinPlayer, String, Intent)} will be called from {@code
     * BitmovinPlayerNotificationManager} with the {@code String} action name.
     *
     * @param player The player.
     */
    List<String> getCustomActions(BitmovinPlayer player);

    /**
     * Called when the user clicked a custom action.
     *
     * @param player The player on which to perform the action.
     * @param action The name of the action which was defined in one of the {@link NotificationCompat.Action
     *     media actions}.
     * @param intent The intent which triggered the call to this method.
     */
    void onCustomAction(BitmovinPlayer player, String action, Intent intent);
}
