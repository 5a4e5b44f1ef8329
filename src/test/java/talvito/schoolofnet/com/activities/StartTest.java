/*
 * Checks the entry flow under Robolectric with a back end started for each test. It covers the
 * launcher intent, e-mail checking, the e-mail-and-code login, Google sign-in, a stored token and
 * a refused one. The tests follow the app from screen to screen by popping the intents each
 * activity starts, and read the token from the CoursePref preferences and from
 * Utilities.authToken.
 */
package talvito.schoolofnet.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * The start: Login is the launcher, the e-mail login goes through the code step to Home2, Google
 * sign-in goes through the back end, a stored token skips Login and a token the back end refuses
 * ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The one test user; the back end issues codes and tokens for this address.
     */
    private static final String EMAIL = "ana@example.test";
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, while worker threads answer. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 100 turns. Each turn drains the main looper and reads the value, returning it
        // unless it is null or Boolean.FALSE, and otherwise sleeps 50 ms. An intent or an adapter
        // ends the wait just by existing, while a Boolean ends it only when true. After about 5 s
        // the wait fails with "no reply".
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply");
    }

    private static Intent started(Activity activity) throws InterruptedException {
        // Polls because the next screen only starts after the back end answers on another thread.
        // Each intent it returns is consumed.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static String storedToken() {
        // Reads "token" from the private CoursePref preferences, or null if there is none.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CoursePref", Context.MODE_PRIVATE)
                .getString("token", null);
    }

    @Test
    public void startsAtLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent the package manager gives for the app names Login.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        // With no stored token, Login stays open on the e-mail field.
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.email));
    }

    @Test
    public void invalidEmailIsRefusedWithAMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // "ana@" has no domain, so Login shows a message dialog, starts nothing and never asks the
        // back end for a code.
        login.email.setText("ana@");
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the click listener take clicks again

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Informe um e-mail válido.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(backend.codeFor("ana@"));
    }

    @Test
    public void emailAndCodeReachHomeAndStoreTheToken() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.email.setText(EMAIL);
        login.findViewById(R.id.login).performClick();
        // The code screen only starts after the back end has answered, so the test waits for it.
        Intent codeStep = started(login);
        assertEquals(LoginCode.class.getName(), codeStep.getComponent().getClassName());

        LoginCode loginCode = Robolectric.buildActivity(LoginCode.class, codeStep).setup().get();
        ((EditText) loginCode.findViewById(R.id.email)).setText(backend.codeFor(EMAIL));
        loginCode.findViewById(R.id.submit).performClick();
        Intent home = started(loginCode);
        assertEquals(Home2.class.getName(), home.getComponent().getClassName());
        // The token is kept both in preferences and in memory, and the two must match.
        assertNotNull(storedToken());
        assertEquals(storedToken(), Utilities.authToken);
    }

    @Test
    public void googleSignInReachesHome() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.email.setText(EMAIL);
        login.findViewById(R.id.google).performClick();
        assertEquals(Home2.class.getName(), started(login).getComponent().getClassName());
        assertNotNull(storedToken());
    }

    @Test
    public void storedTokenStartsAtHome() throws Exception {
        // With a valid token set beforehand, Login starts Home2 and finishes during setup, with no
        // wait needed.
        Utilities.setAuthToken(backend.tokenFor(EMAIL));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Home2.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());

        Home2 home2 = Robolectric.buildActivity(Home2.class, home).setup().get();
        // Waits for the progress list to get its adapter, then checks that Home2 started no other
        // screen, so it kept the user logged in.
        await(() -> home2.progressList.getAdapter());
        assertNull(shadowOf(home2).getNextStartedActivity());
    }

    @Test
    public void refusedTokenReturnsToLogin() throws Exception {
        // Home2 starts Login as a fresh, cleared task for a token the back end refuses, and clears
        // the token in both places.
        Utilities.setAuthToken("not-a-token");
        Home2 home2 = Robolectric.buildActivity(Home2.class).setup().get();
        Intent login = started(home2);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // without it the task is not cleared
        assertNull(storedToken());
        assertEquals("", Utilities.authToken);
    }
}
