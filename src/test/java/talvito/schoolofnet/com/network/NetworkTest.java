/*
 * Checks the app's Network class against a local HTTP back end that is started before and stopped
 * after each test. Replies arrive on worker threads, so each test collects them in an Answer or a
 * CompletableFuture and waits, idling Robolectric's main looper so that callbacks posted to it can
 * run. The three cases are a request that cannot connect, the method that goes out for PATCH, and
 * a paged request made after the auth token is cleared.
 */
package talvito.schoolofnet.com.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import talvito.schoolofnet.com.activities.Login;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * The two ways the app sends to the back end: a failure, the request method and the token after
 * logout.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, and apiUrl() later reads back the port in
        // use.
        backend = Backend.start(0);
        // Sets api.url and the other URL properties to this server; the first test then overrides
        // api.url.
        backend.pointSettingsHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the value is there, while worker threads answer. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 100 rounds with a 50 ms sleep each, so the test fails after roughly five
        // seconds.
        for (int i = 0; i < 100; i++) {
            // Robolectric runs tasks posted to the main looper only when the test idles it, so
            // listener callbacks wait for this call.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply");
    }

    /** Keeps the last object or error it is given. */
    private static class Answer extends ServerResponseClass {
        JSONObject object;
        Error error;

        @Override
        public void getJsonObject(JSONObject object) {
            this.object = object;
        }

        @Override
        public void getServerError(Error error) {
            this.error = error;
        }
    }

    @Test
    public void aFailedRequestClosesItsDialogAndTellsTheListener() throws Exception {
        System.setProperty("api.url", "http://127.0.0.1:1/api-rest/"); // nothing listens there
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Answer();
        Network.request("courses", null, Network.RequestType.GET, activity, answer);
        // The dialog must already be showing when request returns, before any reply has come back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await(() -> answer.error);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void patchGoesOutAsPatch() throws Exception {
        CompletableFuture<String> method = new CompletableFuture<>();
        Network.send(backend.apiUrl() + "courses/1/log_contents/", Network.RequestType.PATCH, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                method.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                // Closing the response frees the connection. The status is never checked, only the
                // method of the request that produced this response.
                method.complete(response.request().method());
            }
        });
        assertEquals("PATCH", method.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void afterLogoutANextPageGoesWithoutTheOldToken() throws Exception {
        // tokenFor registers the token with this back end, so the first page request is
        // authorised.
        Utilities.setAuthToken(backend.tokenFor("ana@example.test"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer signedIn = new Answer();
        Network.requestURL(backend.apiUrl() + "courses?limit=2", null, Network.RequestType.GET, activity, signedIn);
        await(() -> signedIn.object);

        // Without a known token the back end answers 401, and the test requires that this leads to
        // Login being started.
        Utilities.setAuthToken(null);
        Answer signedOut = new Answer();
        Network.requestURL(backend.apiUrl() + "courses?limit=2&offset=2", null, Network.RequestType.GET, activity, signedOut);
        // getNextStartedActivity gives null until an activity has been started, so await keeps
        // polling.
        Intent login = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The signed-out listener must never receive an object for the refused page.
        assertNull(signedOut.object);
    }
}
