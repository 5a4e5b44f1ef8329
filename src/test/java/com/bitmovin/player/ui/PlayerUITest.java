/*
 * Builds the player view in a Robolectric activity, picks out its WebView and the object the page
 * reaches as player, and drives the player through that object the way the page would. One test
 * reads the bundled page and checks that each player call in it names an annotated method, then
 * loads a stream and uses play, seek and pause. The other installs a picture-in-picture handler
 * and checks the order of handler calls and view events. setUp builds fresh fields before each
 * test, and tearDown stops the back end.
 */
package com.bitmovin.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.api.event.listener.OnPictureInPictureAvailabilityChangedListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureEnterListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureExitListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The player view with its UI on: the page in the assets drives the player through the
 * JavaScript interface, and picture-in-picture goes through the app's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerUITest {
    private Backend backend;
    private Activity activity;
    private BitmovinPlayerView view;
    private WebView webView;
    private PlayerUIJavaScriptInterface page;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new BitmovinPlayerView(activity, PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000}}"));
        activity.setContentView(view);
        // The loop keeps the last WebView child it meets; with none, webView stays null.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WebView) {
                webView = (WebView) view.getChildAt(i);
            }
        }
        // This is the interface registered under the name player, the same receiver the regex
        // below looks for in the page's scripts.
        page = (PlayerUIJavaScriptInterface) shadowOf(webView).getJavascriptInterface("player");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pageCallsReachThePlayer() throws Exception {
        assertEquals("file:///android_asset/player-ui.html", shadowOf(webView).getLastLoadedUrl());
        String html;
        try (InputStream in = activity.getAssets().open("player-ui.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the name between player. and the opening bracket, so player.seek( yields seek;
        // every occurrence is checked, repeats included.
        Matcher call = Pattern.compile("player\\.(\\w+)\\(").matcher(html);
        List<String> calls = new ArrayList<>();
        while (call.find()) {
            calls.add(call.group(1));
            boolean exposed = false;
            // getMethods also lists inherited public methods. Only a name match carrying the
            // annotation counts, because a WebView hands scripts only annotated methods.
            for (Method method : PlayerUIJavaScriptInterface.class.getMethods()) {
                exposed |= method.getName().equals(call.group(1)) && method.isAnnotationPresent(JavascriptInterface.class);
            }
            // The call's name is the failure message.
            assertTrue(call.group(1), exposed);
        }
        assertTrue(calls.containsAll(Arrays.asList("play", "pause", "seek", "uiReady")));

        // What the page does once loaded, then on its buttons and seek bar.
        page.setUiSizes(360, 40);
        page.uiReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());

        BitmovinPlayer player = view.getPlayer();
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        player.load(source);
        // Polls up to 300 times, 10 ms apart, until the page sees a positive duration.
        for (int i = 0; i < 300 && page.getDuration() <= 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(250, page.getDuration(), 0.001);
        page.play();
        // Advancing the main looper's clock by two seconds runs the tasks due in that span; the
        // next assertion expects the position to have followed that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.isPlaying());
        assertEquals(2, page.getCurrentTime(), 0.01);
        page.seek(100);
        // No looper drain comes first: the seek is visible to the player at once.
        assertEquals(100, player.getCurrentTime(), 0.01);
        page.pause();
        assertTrue(player.isPaused());
    }

    @Test
    public void pictureInPictureHandlerIsCalled() {
        List<String> calls = new ArrayList<>();
        view.addEventListener((OnPictureInPictureAvailabilityChangedListener) e -> calls.add("available"));
        view.addEventListener((OnPictureInPictureEnterListener) e -> calls.add("enter event"));
        view.addEventListener((OnPictureInPictureExitListener) e -> calls.add("exit event"));
        // The handler keeps its own mode flag, set by enter and cleared by exit, and records each
        // call in the same list as the events.
        view.setPictureInPictureHandler(new PictureInPictureHandler() {
            private boolean pictureInPicture;

            @Override public boolean isPictureInPictureAvailable() { return true; }
            @Override public boolean isPictureInPicture() { return pictureInPicture; }
            @Override public void enterPictureInPicture() { calls.add("enter"); pictureInPicture = true; }
            @Override public void exitPictureInPicture() { calls.add("exit"); pictureInPicture = false; }
        });
        assertTrue(page.isPictureInPictureAvailable());

        // The page's button, then the activity reporting the mode change.
        page.enterPictureInPicture();
        // The activity's mode callback is called directly; while in the mode, the view's UI is
        // hidden.
        view.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        assertTrue(view.isPictureInPicture());
        assertFalse(view.isUiVisible());

        view.exitPictureInPicture();
        view.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        assertFalse(page.isPictureInPicture());
        assertTrue(view.isUiVisible());
        // The availability event comes when the handler is set. The enter event precedes the
        // handler's enter call, and on the way out the handler's exit precedes the exit event.
        assertEquals(Arrays.asList("available", "enter event", "enter", "exit", "exit event"), calls);
    }
}
