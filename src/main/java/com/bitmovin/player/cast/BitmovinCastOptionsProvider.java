/*
 * Builds the Cast framework's options from the values held by BitmovinCastManager: the receiver
 * application id, and the controller activity used both as the notification target and as the
 * expanded controller. Calling getInstance here initializes the manager with the defaults if the
 * app has not done so.
 */
package com.bitmovin.player.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

public class BitmovinCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        Class castControllerActivity = BitmovinCastManager.getInstance().getCastControllerActivityClass();
        // A null class gives a null class name, which is passed unchanged to both builders.
        String castControllerActivityClassName = castControllerActivity != null ? castControllerActivity.getName() : null;

        // The index array {0, 1} puts both actions, toggle playback and stop casting, into the
        // compact notification view.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList(
                        MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                        MediaIntentReceiver.ACTION_STOP_CASTING),
                        new int[]{0, 1})
                .setTargetActivityClassName(castControllerActivityClassName).build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(castControllerActivityClassName)
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(BitmovinCastManager.getInstance().getApplicationId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null here means no session providers beyond the built-in Cast one.
        return null;
    }
}
