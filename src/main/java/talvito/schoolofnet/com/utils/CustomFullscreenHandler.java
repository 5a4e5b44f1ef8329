package talvito.schoolofnet.com.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.bitmovin.player.ui.FullscreenHandler;

/**
 * Full screen for a PlayerUI: the screen turns to landscape with the system bars hidden, and
 * leaving turns it back to portrait. The activity lays itself out for the new orientation.
 */
public class CustomFullscreenHandler implements FullscreenHandler {

    private final Activity activity;
    private final PlayerUI player;
    /**
     * Starts false; only the two request callbacks change it, and onResume reapplies it.
     */
    private boolean fullscreen = false;

    public CustomFullscreenHandler(Activity activity, PlayerUI player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void onFullscreenRequested() {
        fullscreen = true;
        apply();
    }

    @Override
    public void onFullscreenExitRequested() {
        fullscreen = false;
        apply();
    }

    @Override
    public void onResume() {
        // The system bars come back while the screen is away, so they are hidden again.
        if (fullscreen) {
            apply();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isFullScreen() {
        return fullscreen;
    }

    private void apply() {
        View decorView = activity.getWindow().getDecorView();
        if (fullscreen) {
            // Sticky immersive mode lets a swipe show the bars for a moment and then hides them
            // again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Either landscape direction, following the sensor.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // Leaving always locks portrait, whatever the orientation was before.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The player UI is told after the window has changed.
        player.showFullscreen(fullscreen);
    }
}
