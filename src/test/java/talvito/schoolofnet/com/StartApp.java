package talvito.schoolofnet.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * Starts the app as the launcher does, in Robolectric with the back-end stand-in, and prints what
 * the first screen shows (not part of the test suite): {@code mvn -q test -Dtest=StartApp}. With
 * {@code -Demail=ana@example.test} the user is already signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        backend.pointSettingsHere();
        // The stored token is the back end's token for that user, so the Login screen hands over
        // at once.
        if (System.getProperty("email") != null) {
            Utilities.setAuthToken(backend.tokenFor(System.getProperty("email")));
        }

        Context context = RuntimeEnvironment.getApplication();
        // This is the intent the launcher would send, resolved from the manifest.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen;
        do { // a screen that hands over at once (Login with a stored token) is followed
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(screen).getNextStartedActivity();
        } while (screen.isFinishing() && intent != null);

        // Twenty rounds of 50 ms, about a second, with the main looper idled so replies posted to
        // it are handled.
        for (int i = 0; i < 20; i++) { // the screen's first requests answer
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
        backend.stop();
    }

    private static void print(View view) {
        // Views that are GONE or INVISIBLE are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text field shows its hint instead, so the hint is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
