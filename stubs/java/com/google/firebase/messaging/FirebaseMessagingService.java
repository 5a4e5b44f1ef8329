/*
 * Stand-in for Firebase Cloud Messaging 17.x (com.google.firebase.messaging.FirebaseMessagingService):
 * the Android Service the app extends to hear of new tokens and received messages; no push
 * service sends any, a caller hands them in through the two methods. Not bindable.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
