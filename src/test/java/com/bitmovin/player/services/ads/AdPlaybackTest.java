package com.bitmovin.player.services.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener;
import com.bitmovin.player.api.event.listener.OnAdBreakStartedListener;
import com.bitmovin.player.api.event.listener.OnAdErrorListener;
import com.bitmovin.player.api.event.listener.OnAdFinishedListener;
import com.bitmovin.player.api.event.listener.OnAdScheduledListener;
import com.bitmovin.player.api.event.listener.OnAdSkippedListener;
import com.bitmovin.player.api.event.listener.OnAdStartedListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.advertising.AdSource;
import com.bitmovin.player.config.advertising.AdSourceType;
import com.bitmovin.player.config.advertising.AdvertisingConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.ServiceManager;
import com.bitmovin.player.services.ServiceScope;
import com.bitmovin.player.services.error.ErrorLogger;
import com.bitmovin.player.services.events.DefaultEventDispatcher;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettingsImpl;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Ads of the configuration's schedule, played by the native player (no licence key: the tests act
 * before the refused licence matters) through the IMA stand-in; the ad media is a 2 s DASH file.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlaybackTest {
    private Backend backend;
    private String adUrl;
    private Object player;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        File ad = File.createTempFile("admedia", ".mpd");
        ad.deleteOnExit();
        Files.write(ad.toPath(), ("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT2S\">"
                + "<Period id=\"0\"><AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\">"
                + "<Representation id=\"ad\" bandwidth=\"100000\" width=\"320\" height=\"180\"/>"
                + "</AdaptationSet></Period></MPD>").getBytes(StandardCharsets.UTF_8));
        adUrl = Uri.fromFile(ad).toString();
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            call("destroy");
        }
        backend.stop();
    }

    @Test
    public void scheduledPreMidAndPostRollsPlayAtTheirOffsetsAroundTheContent() throws Exception {
        open(ad("pre"), ad("post"));
        call("scheduleAd", ad("0:05"));
        call("play");
        advance(4);
        advance(9);
        call("seek", (Double) call("getDuration") - 2);
        advance(6);

        double duration = (Double) call("getDuration");
        assertEquals(Arrays.asList("scheduled 1", "scheduled 2", "scheduled 3",
                "play", "break started", "paused", "ad started pre@0.0 2.0s", "ad finished", "break finished", "play",
                "break started", "paused", "ad started 0:05@5.0 2.0s", "ad finished", "break finished", "play",
                "finished", "break started", "paused", "ad started post@" + duration + " 2.0s", "ad finished",
                "break finished"), events);
        assertFalse((Boolean) call("isAd"));
    }

    @Test
    public void skipAdEndsTheAdAndContentResumes() throws Exception {
        open(ad("pre"));
        FrameLayout adViewGroup = new FrameLayout(RuntimeEnvironment.getApplication());
        View adUi = new View(RuntimeEnvironment.getApplication());
        adViewGroup.addView(adUi);
        call("setAdViewGroup", adViewGroup);
        assertEquals("the ad video goes behind the ad UI", adUi, adViewGroup.getChildAt(1));
        call("play");
        advance(1);
        assertTrue((Boolean) call("isAd"));

        call("skipAd");
        advance(1);

        assertEquals(Arrays.asList("scheduled 1", "play", "break started", "paused", "ad started pre@0.0 2.0s",
                "skipped", "break finished", "play"), events);
        assertFalse((Boolean) call("isAd"));
        assertTrue((Boolean) call("isPlaying"));
    }

    @Test
    public void adWhoseSourcesAllFailGivesAdErrorAndContentGoesOn() throws Exception {
        open(new AdItem("pre", new AdSource(AdSourceType.IMA, ""),
                new AdSource(AdSourceType.IMA, backend.mediaUrl() + "no-such-ad/stream.mpd")));
        call("play");
        advance(3);

        assertEquals(Arrays.asList("scheduled 1", "play", "paused", "break started", "error 400", "break finished",
                "play"), events);
        assertTrue((Boolean) call("isPlaying"));
        assertTrue((Double) call("getCurrentTime") > 2);
    }

    private AdItem ad(String position) {
        return new AdItem(position, new AdSource(AdSourceType.IMA, adUrl));
    }

    /**
     * Builds the native player around the global services, as the player does, and loads a
     * backend video with the given ad schedule.
     */
    private void open(AdItem... schedule) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceManager manager = new ServiceManager();
        ScopedServices global = manager.forScope(ServiceScope.GLOBAL);
        EventDispatcher dispatcher = new DefaultEventDispatcher();
        global.register(dispatcher);
        PlayerSettingsImpl settings = new PlayerSettingsImpl(global, context);
        global.register(settings);
        global.register(new ErrorLogger(global, context));
        record(dispatcher);

        PlayerConfiguration config = new PlayerConfiguration();
        config.setAdvertisingConfiguration(new AdvertisingConfiguration(schedule));
        settings.setPlayerConfiguration(config);
        Constructor<?> constructor = Class.forName("com.bitmovin.player.NativePlayer")
                .getDeclaredConstructor(Context.class, ScopedServices.class, boolean.class);
        constructor.setAccessible(true);
        player = constructor.newInstance(context, manager.forScope(ServiceScope.NATIVE), false);

        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        settings.setSourceConfiguration(source);
        call("load", source);
        for (int i = 0; i < 100 && (Double) call("getDuration") == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void record(EventDispatcher dispatcher) {
        dispatcher.addListener((OnAdScheduledListener) e -> events.add("scheduled " + e.getNumberOfAds()));
        dispatcher.addListener((OnAdBreakStartedListener) e -> events.add("break started"));
        dispatcher.addListener((OnAdStartedListener) e -> events.add("ad started " + e.getPosition() + "@"
                + e.getTimeOffset() + " " + e.getDuration() + "s"));
        dispatcher.addListener((OnAdFinishedListener) e -> events.add("ad finished"));
        dispatcher.addListener((OnAdSkippedListener) e -> events.add("skipped"));
        dispatcher.addListener((OnAdErrorListener) e -> events.add("error " + e.getCode()));
        dispatcher.addListener((OnAdBreakFinishedListener) e -> events.add("break finished"));
        dispatcher.addListener((OnPlayListener) e -> events.add("play"));
        dispatcher.addListener((OnPausedListener) e -> events.add("paused"));
        dispatcher.addListener((OnPlaybackFinishedListener) e -> events.add("finished"));
    }

    /**
     * Moves the clock in quarter seconds, letting the content's time ticks (a real timer) come in.
     */
    private void advance(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private Object call(String name, Object... args) throws Exception {
        for (Method method : player.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (args.length == 0 || method.getParameterTypes()[0].isInstance(args[0])
                        || method.getParameterTypes()[0] == double.class)) {
                method.setAccessible(true);
                return method.invoke(player, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
