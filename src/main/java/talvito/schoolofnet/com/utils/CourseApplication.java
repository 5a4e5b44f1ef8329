package talvito.schoolofnet.com.utils;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import io.realm.Realm;

/**
 * Sets the app up before any screen opens: the static instance, the local database, the stored
 * token, the download queue and the connectivity banner.
 */
public class CourseApplication extends Application {

    public static CourseApplication application;

    public static CourseApplication getAppInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppInstance works for anything reached below.
        application = this;

        // Must come before any Realm use, including the cleanup below.
        Realm.init(this);

        // Loads the token saved by an earlier login into Utilities.authToken; Login reads it.
        Utilities.getAuthToken();

        // The download service must exist before OfflineManager cleans up. Files go under the
        // app's private "offline" folder.
        DownloadService.instance = new DownloadService(this, getDir("offline", Context.MODE_PRIVATE));
        // A download cut off when the app last stopped left a record that is not complete.
        OfflineManager.instance.removeIncomplete();

        // The same object listens to activity lifecycles and connectivity broadcasts.
        Utilities.connectivityMonitor = new NetworkChangeReceiver();
        registerActivityLifecycleCallbacks(Utilities.connectivityMonitor);
        registerReceiver(Utilities.connectivityMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
