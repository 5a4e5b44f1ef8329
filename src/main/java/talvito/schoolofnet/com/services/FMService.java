/*
 * Handles push messaging events by logging them: a new token is reported only as received or null,
 * while a message's full data map is logged before the base class handles it.
 */
package talvito.schoolofnet.com.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FMService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("fcm token", "" + (token != null ? "received" : "null"));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("fcm message", "" + message.getData());

        super.onMessageReceived(message);
    }
}
