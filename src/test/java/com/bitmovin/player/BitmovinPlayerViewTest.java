/*
 * Drives a real player view inside a Robolectric activity against Backend, started fresh for each
 * test, or against files in a temporary folder. Each test records listener callbacks as short
 * strings in one shared list and compares them in order at the end. Two kinds of waiting are used:
 * waitUntil sleeps in real time and idles the main looper so the engine's background loads can
 * land without the clock moving, while advance moves the looper clock and so the playback
 * position. setUp builds the view from CONFIG with the UI off, and every helper acts on the player
 * field it stores.
 */
package com.bitmovin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.api.event.listener.OnAudioChangedListener;
import com.bitmovin.player.api.event.listener.OnDestroyListener;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnMutedListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSeekListener;
import com.bitmovin.player.api.event.listener.OnSeekedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnUnmutedListener;
import com.bitmovin.player.api.event.listener.OnVideoQualityChangedListener;
import com.bitmovin.player.api.event.listener.OnFullscreenEnterListener;
import com.bitmovin.player.api.event.listener.OnFullscreenExitListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.OfflineContentManagerListener;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.ui.FullscreenHandler;
import com.bitmovin.player.ui.event.listener.OnFullscreenEnabledListener;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/**
 * The player as an app builds it: a view with the UI off, on a DASH source served by the backend
 * stand-in (or a local file), with the licence check delayed by the configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmovinPlayerViewTest {
    /**
     * The licence test advances exactly 30000 ms after play to reach this delay; the other tests
     * finish before it.
     */
    private static final String CONFIG = "{\"licensing\": {\"delay\": 30000}}";

    /**
     * Holds the hand-written manifest and the offline download folder; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Backend backend;
    private ActivityController<Activity> activity;
    private BitmovinPlayerView view;
    private BitmovinPlayer player;
    /**
     * Shared by all listeners added through record, in the order the callbacks arrive.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        activity = Robolectric.buildActivity(Activity.class).setup();
        PlayerConfiguration config = PlayerConfiguration.fromJSON(CONFIG);
        StyleConfiguration style = new StyleConfiguration();
        // With the built-in UI off, the view's children are only the player's own parts, such as
        // the poster image looked up later.
        style.setUiEnabled(false);
        config.setStyleConfiguration(style);
        view = new BitmovinPlayerView(activity.get(), config);
        activity.get().setContentView(view);
        // record, load and the tests act on this field; the fragment test swaps in the fragment's
        // player.
        player = view.getPlayer();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Adds a listener of each type to the player that records the events' names, and errors with
     * their code.
     */
    @SafeVarargs
    private final void record(Class<? extends EventListener>... types) {
        for (Class<? extends EventListener> type : types) {
            // One dynamic proxy per type, each implementing only that listener interface, so a
            // single lambda serves every event kind.
            player.addEventListener((EventListener) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                    (proxy, method, args) -> {
                        // equals and hashCode go by identity and toString returns the interface
                        // name, so each proxy acts as a distinct ordinary object.
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        } else if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
                        }
                        // Every other method is an event callback whose only argument is the
                        // event.
                        BitmovinPlayerEvent event = (BitmovinPlayerEvent) args[0];
                        // The class name without "Event" is recorded, e.g. PlaybackFinishedEvent
                        // becomes "PlaybackFinished"; an error adds its code, giving "Error 1020".
                        String name = event.getClass().getSimpleName().replace("Event", "");
                        events.add(event instanceof ErrorEvent ? name + " " + ((ErrorEvent) event).getCode() : name);
                        return null;
                    }));
        }
    }

    private void load(String url) {
        // A single plain item with no DRM or poster.
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(new SourceItem(url));
        player.load(source);
    }

    /** Runs the main looper while the engine's loads finish on their threads, without moving the clock. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 10 ms, about three seconds of wall time; idle() runs only tasks
        // already due, so the playback clock stays put while waiting.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(condition.getAsBoolean());
    }

    private void advance(long ms) {
        // idleFor moves the looper's clock and runs the delayed tasks that fall due, which is what
        // moves playback time in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String video(String key) {
        // E.g. video("java-basico-01") gives the media URL followed by java-basico-01/stream.mpd.
        return backend.mediaUrl() + key + "/stream.mpd";
    }

    @Test
    public void playsPausesSeeksAndFinishes() throws Exception {
        record(OnReadyListener.class, OnPlayListener.class, OnPausedListener.class, OnSeekListener.class,
                OnSeekedListener.class, OnPlaybackFinishedListener.class);
        SourceItem item = new SourceItem(video("java-basico-01"));
        // The Widevine licence URL points at the backend's drm path.
        item.addDRMConfiguration(new WidevineConfiguration(backend.url() + "drm"));
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(item);
        player.load(source);
        waitUntil(() -> player.getDuration() > 0);
        assertEquals(250, player.getDuration(), 0.001);

        player.play();
        // 3000 ms at normal speed puts the position at 3 s.
        advance(3000);
        assertTrue(player.isPlaying());
        assertEquals(3, player.getCurrentTime(), 0.01);

        player.pause();
        // Seeking while paused moves the position at once and leaves the player paused.
        player.seek(245);
        assertTrue(player.isPaused());
        assertEquals(245, player.getCurrentTime(), 0.01);

        player.play();
        // 6000 ms from 245 s would pass 251 s, but playback stops at the 250 s duration, so the
        // time stays 250 and the player is no longer playing.
        advance(6000);
        assertFalse(player.isPlaying());
        assertEquals(250, player.getCurrentTime(), 0.01);
        // Ready is followed by Play, Paused, Seek, Seeked, a second Play and PlaybackFinished.
        assertEquals(Arrays.asList("Ready", "Play", "Paused", "Seek", "Seeked", "Play", "PlaybackFinished"), events);
    }

    @Test
    public void configuredMuteVolumeAndSpeed() throws Exception {
        record(OnMutedListener.class, OnUnmutedListener.class);
        // Muted is set through setup before the source is loaded, so the player starts muted.
        player.setup(PlayerConfiguration.fromJSON("{\"playback\": {\"muted\": true}}"));
        load(video("java-basico-01"));
        waitUntil(() -> player.getDuration() > 0);

        assertTrue(player.isMuted());
        player.setVolume(60);
        // Setting a volume clears mute, which produces the Unmuted event.
        assertFalse(player.isMuted());
        assertEquals(60, player.getVolume());
        player.mute();
        assertTrue(player.isMuted());

        player.setPlaybackSpeed(2f);
        player.play();
        advance(2000);
        assertEquals(2f, player.getPlaybackSpeed(), 0);
        // 2000 ms of clock at speed 2 gives 4 s of position.
        assertEquals(4, player.getCurrentTime(), 0.01);
        assertEquals(Arrays.asList("Muted", "Unmuted", "Muted"), events);
    }

    @Test
    public void listsAndSelectsQualitiesAndAudioTracks() throws Exception {
        File manifest = folder.newFile("stream.mpd");
        try (FileWriter out = new FileWriter(manifest)) {
            // Two video representations (v1 at 400 kbps 640x360, v2 at 1200 kbps 1280x720), an
            // English audio set with two representations and a German set with one.
            out.write("<MPD type=\"static\" mediaPresentationDuration=\"PT60S\"><Period>"
                    + "<AdaptationSet mimeType=\"video/mp4\" codecs=\"avc1.4d401e\">"
                    + "<Representation id=\"v1\" bandwidth=\"400000\" width=\"640\" height=\"360\"/>"
                    + "<Representation id=\"v2\" bandwidth=\"1200000\" width=\"1280\" height=\"720\"/></AdaptationSet>"
                    + "<AdaptationSet mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en\">"
                    + "<Representation id=\"en-64\" bandwidth=\"64000\"/><Representation id=\"en-128\" bandwidth=\"128000\"/></AdaptationSet>"
                    + "<AdaptationSet mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"de\">"
                    + "<Representation id=\"de-128\" bandwidth=\"128000\"/></AdaptationSet></Period></MPD>");
        }
        record(OnVideoQualityChangedListener.class, OnAudioChangedListener.class);
        // The app's adaptation turns the selector's choice (the highest bitrate) into the lower one.
        player.getConfig().getAdaptationConfiguration().setVideoAdaptation(data -> "v1");
        load(manifest.toURI().toString());
        waitUntil(() -> player.getPlaybackVideoData() != null);
        // The played representation is v1 while the chosen quality still reads "auto", showing the
        // adaptation overrode the choice without fixing a quality.
        assertEquals("v1", player.getPlaybackVideoData().getId());
        assertEquals("auto", player.getVideoQuality().getId());

        // The label is built from width, height and bandwidth: 640, 360 and 400000 give "640x360,
        // 400kbps".
        assertEquals("640x360, 400kbps", player.getAvailableVideoQualities()[0].getLabel());
        player.setVideoQuality("v2");
        // The switch is applied asynchronously, so the test waits for the played representation to
        // change.
        waitUntil(() -> player.getPlaybackVideoData().getId().equals("v2"));
        assertEquals("v2", player.getVideoQuality().getId());

        // Only the qualities of the current English set are listed.
        assertEquals(2, player.getAvailableAudioQualities().length);
        player.setAudioQuality("en-64");
        assertEquals("en-64", player.getAudioQuality().getId());

        AudioTrack[] tracks = player.getAvailableAudio();
        assertEquals(2, tracks.length);
        assertEquals("en", player.getAudio().getLanguage());
        player.setAudio(tracks[1].getId());
        // German has one representation, so the list shrinking to one marks the track switch as
        // done.
        waitUntil(() -> player.getAvailableAudioQualities().length == 1);
        assertEquals("de", player.getAudio().getLanguage());
        // Only the two recorded kinds appear: one VideoQualityChanged from setVideoQuality and one
        // AudioChanged from setAudio.
        assertEquals(Arrays.asList("VideoQualityChanged", "AudioChanged"), events);
    }

    @Test
    public void sourceErrorReachesErrorListenerAndUnloads() throws Exception {
        record(OnErrorListener.class, OnSourceUnloadedListener.class);
        load(video("no-such-video"));
        waitUntil(() -> {
            // Each round also moves the clock 100 ms, so timed steps in the engine's failure
            // handling can run.
            advance(100);
            return !events.isEmpty();
        });
        // The source is unloaded before the error is reported.
        assertEquals(Arrays.asList("SourceUnloaded", "Error 1020"), events);
    }

    @Test
    public void sendsAnImpressionThenTheRefusedLicenceShutsThePlayerDown() throws Exception {
        record(OnErrorListener.class, OnSourceUnloadedListener.class, OnDestroyListener.class);
        load(video("java-basico-01"));
        waitUntil(() -> player.getDuration() > 0);
        player.play();
        // The backend records an impression after playback starts.
        waitUntil(() -> !backend.impressions().isEmpty());
        assertEquals("talvito.schoolofnet.com", backend.impressions().get(0).getString("domain"));

        // Moving past the 30000 ms delay from CONFIG triggers the licence check, which is refused.
        advance(30000);
        // The refusal unloads the source and destroys the player before the error arrives;
        // afterwards the player is stopped and its configuration is gone.
        assertEquals(Arrays.asList("SourceUnloaded", "Destroy", "Error 1016"), events);
        assertFalse(player.isPlaying());
        assertNull(player.getConfig());
    }

    @Test
    public void fullscreenHandlerAndPosterImage() throws Exception {
        final List<String> calls = new ArrayList<>();
        // These listeners go on the view, not the player, since full screen events come from the
        // view.
        view.addEventListener((OnFullscreenEnabledListener) event -> calls.add("enabled"));
        view.addEventListener((OnFullscreenEnterListener) event -> calls.add("enter"));
        view.addEventListener((OnFullscreenExitListener) event -> calls.add("exit"));
        // The handler keeps full screen state in a plain flag and logs lifecycle calls into the
        // same list.
        view.setFullscreenHandler(new FullscreenHandler() {
            private boolean fullScreen;

            @Override public void onFullscreenRequested() { fullScreen = true; }
            @Override public void onFullscreenExitRequested() { fullScreen = false; }
            @Override public boolean isFullScreen() { return fullScreen; }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onDestroy() { calls.add("destroy"); }
        });
        view.enterFullscreen();
        assertTrue(view.isFullscreen());
        view.exitFullscreen();
        assertFalse(view.isFullscreen());
        view.onPause();
        view.onResume();
        // "enabled" comes from setting the handler; no "destroy" appears because the view is never
        // destroyed.
        assertEquals(Arrays.asList("enabled", "enter", "exit", "pause", "resume"), calls);

        SourceItem item = new SourceItem(video("java-basico-01"));
        item.setPosterImage(backend.url() + "poster.png", false);
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(item);
        player.load(source);
        ImageView poster = view.findViewById(R.id.poster_image);
        // The poster is loaded and shown once the source is loaded, before play.
        waitUntil(() -> poster.getDrawable() != null && poster.getVisibility() == View.VISIBLE);

        player.play();
        advance(1000);
        // After playback has run for a second the poster is hidden.
        waitUntil(() -> poster.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void fragmentHostsThePlayerViewAndForwardsItsLifecycle() {
        // A separate activity, so the fragment's player is built with the default configuration
        // rather than CONFIG.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        BitmovinPlayerFragment fragment = BitmovinPlayerFragment.newInstance();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getRetainInstance());
        // The fragment wraps the player view in a LinearLayout.
        assertTrue(fragment.getPlayerView().getParent() instanceof LinearLayout);
        player = fragment.getPlayer();
        // record uses the player field, so these listeners attach to the fragment's player.
        record(OnErrorListener.class, OnDestroyListener.class);

        // Its player has the default configuration: the licence is checked at once and refused.
        host.pause();
        // Running the due tasks is enough here, since the default configuration does not delay the
        // licence check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Destroy", "Error 1016"), events);
        host.destroy();
        // Destroying the host leaves the fragment with no player.
        assertNull(fragment.getPlayer());
    }

    @Test
    public void playsADownloadFromItsCacheWithTheServerGone() throws Exception {
        // Slot 0 receives the available options and slot 1 the completed ones; an array lets the
        // anonymous listener write them.
        final OfflineContentOptions[] options = new OfflineContentOptions[2];
        OfflineContentManager manager = OfflineContentManager.getOfflineContentManager(new SourceItem(video("java-basico-01")),
                "test-agent", folder.newFolder().getPath(), new OfflineContentManagerListener() {
                    public void onOptionsAvailable(SourceItem item, OfflineContentOptions available) { options[0] = available; }
                    public void onCompleted(SourceItem item, OfflineContentOptions done) { options[1] = done; }
                    public void onError(SourceItem item, ErrorEvent error) { }
                    public void onProgress(SourceItem item, float progress) { }
                    public void onSuspended(SourceItem item) { }
                    public void onResumed(SourceItem item) { }
                    public void onDrmLicenseUpdated(SourceItem item) { }
                }, activity.get());
        manager.getOptions();
        waitUntil(() -> { advance(50); return options[0] != null; });
        List<OfflineOptionEntry> entries = new ArrayList<OfflineOptionEntry>(options[0].getVideoOptions());
        entries.addAll(options[0].getAudioOptions());
        for (OfflineOptionEntry entry : entries) {
            // Every video and audio entry is marked, so the whole stream is downloaded.
            entry.setAction(OfflineOptionEntryAction.DOWNLOAD);
        }
        manager.process(options[0]);
        waitUntil(() -> { advance(50); return options[1] != null; });

        // The server that served the download is stopped; a new one is started only so tearDown
        // still has a backend to stop.
        backend.stop();
        backend = Backend.start(0);
        SourceConfiguration source = new SourceConfiguration();
        // The offline item plays from the cache folder, and the duration matches the 250 s seen
        // online.
        source.addSourceItem(manager.getOfflineSourceItem());
        player.load(source);
        waitUntil(() -> player.getDuration() > 0);
        assertEquals(250, player.getDuration(), 0.001);
    }
}
