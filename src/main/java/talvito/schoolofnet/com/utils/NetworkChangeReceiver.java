package talvito.schoolofnet.com.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Watches the connection and shows an OfflineView banner on the screen in front when it is lost
 * or comes back. It follows the activities to know which screen is in front.
 */
public class NetworkChangeReceiver extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    /**
     * 1 when connected, 0 when not, -1 before the first broadcast.
     */
    int connectivityStatus = -1;
    private Activity currentActivity;
    private OfflineView banner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing connectivity service or no active network counts as offline (0).
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        int status = info != null && info.isConnected() ? 1 : 0;

        // The first broadcast only tells the starting state; a banner then shows only when offline.
        boolean changed = connectivityStatus != -1 ? status != connectivityStatus : status == 0;
        connectivityStatus = status;
        if (changed) {
            showBanner();
        }
    }

    private void showBanner() {
        // With no activity in front (between a pause and the next resume) the change is not shown
        // and is not replayed later, though the new status is still stored.
        if (currentActivity == null) return;
        ViewGroup content = (ViewGroup) currentActivity.findViewById(android.R.id.content);
        if (content == null) return;

        // Only one banner exists at a time: the previous one is detached first, even if it sits in
        // another activity's content view.
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = new OfflineView(currentActivity, connectivityStatus);
        // OfflineView is built with the status; the online text is set only when connected.
        if (connectivityStatus == 1) {
            banner.updateView(OfflineView.OfflineViewStatus.ON, "Você está online");
        }
        content.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the one in front, so a late pause of an older
        // activity cannot clear a newer one that resumed first.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
