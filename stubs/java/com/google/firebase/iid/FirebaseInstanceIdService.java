/*
 * Stand-in for Firebase Instance ID 17.x (com.google.firebase.iid.FirebaseInstanceIdService): the
 * Android Service the app extends to hear that the instance token changed. Not bindable.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
