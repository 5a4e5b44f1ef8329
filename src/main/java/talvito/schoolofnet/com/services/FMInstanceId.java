/*
 * When the instance ID token is refreshed, logs only whether a token came back, so the token
 * itself never reaches the log.
 */
package talvito.schoolofnet.com.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FMInstanceId extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.e("FCM Token", "Refreshed token: " + (refreshedToken != null ? "received" : "null"));
    }
}
