/*
 * Drives a player view through whole ad schedules and records each ad, break and playback event as
 * a string in one list, so every test compares the full order at once. Each test gets a fresh
 * backend and a 2 s ad file from setUp. It builds the player with open, which attaches the
 * listeners before loading the content, then steps the main looper with advance while playback
 * runs. The expected lists show the content pausing around the start of each break, and a play
 * event resuming it once the break ends.
 */
package com.bitmovin.player.services.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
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
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.advertising.AdSource;
import com.bitmovin.player.config.advertising.AdSourceType;
import com.bitmovin.player.config.media.SourceConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Ads of the configuration's schedule played by the player of a view, through the IMA stand-in, on
 * a backend video; the ad media is a 2 s (or 3 s) DASH file. The licence check is delayed by the
 * configuration, and each test is done before the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlaybackTest {
    /**
     * Holds the written ad files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private Backend backend;
    private String adUrl;
    private Activity activity;
    private BitmovinPlayer player;
    /**
     * Filled by the listeners that open attaches; tests assert on the whole list, so one missing
     * or extra event fails them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every ad tag uses this file unless a test passes another, which is where the expected
        // 2.0s durations come from.
        adUrl = adFile("ad.mpd", 2);
    }

    /** A DASH ad file of the given length. */
    private String adFile(String name, int seconds) throws Exception {
        File ad = folder.newFile(name);
        // The length goes in as an ISO 8601 duration, so 2 becomes PT2S, which the player reports
        // as the ad's 2.0 s.
        Files.write(ad.toPath(), ("<MPD type=\"static\" mediaPresentationDuration=\"PT" + seconds + "S\"><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"ad\" bandwidth=\"100000\" width=\"320\""
                + " height=\"180\"/></AdaptationSet></Period></MPD>").getBytes(StandardCharsets.UTF_8));
        // A file URI, so the ad media is read from local disk rather than from the backend.
        return Uri.fromFile(ad).toString();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void scheduledPreMidAndPostRollsPlayAtTheirOffsetsAroundTheContent() throws Exception {
        // Pre and post come from the configured schedule; the midroll is added at run time and
        // gives the third scheduled event.
        open(ad("pre") + "," + ad("post"));
        player.scheduleAd(new AdItem("0:05", new AdSource(AdSourceType.IMA, adUrl)));
        player.play();
        // Four seconds covers the 2 s preroll; the next nine pass the 5 s midroll offset and its
        // own 2 s ad.
        advance(4);
        advance(9);
        // Jumping to 2 s before the end lets the next six seconds reach the end and the postroll
        // without playing the whole content.
        player.seek(player.getDuration() - 2);
        advance(6);

        // The postroll's offset shows as 250.0, which the post position resolves to from the
        // content's duration, and its break starts just before the finished event.
        assertEquals(Arrays.asList("scheduled 1", "scheduled 2", "scheduled 3",
                "play", "break started", "paused", "ad started pre@0.0 2.0s", "ad finished", "break finished", "play",
                "break started", "paused", "ad started 0:05@5.0 2.0s", "ad finished", "break finished", "play",
                "break started", "finished", "paused", "ad started post@250.0 2.0s", "ad finished",
                "break finished"), events);
        assertFalse(player.isAd());
    }

    @Test
    public void skipAdEndsTheAdAndContentResumes() throws Exception {
        open(ad("pre"));
        FrameLayout adViewGroup = new FrameLayout(activity);
        View adUi = new View(activity);
        adViewGroup.addView(adUi);
        player.setAdViewGroup(adViewGroup);
        // The ad video is inserted at index 0, so the app's own ad UI, added first, ends up at
        // index 1 on top.
        assertEquals("the ad video goes behind the ad UI", adUi, adViewGroup.getChildAt(1));
        player.play();
        // One second in, the 2 s preroll is still playing.
        advance(1);
        assertTrue(player.isAd());

        // Skipping gives a skipped event in place of ad finished, then the break ends and the
        // content plays on.
        player.skipAd();
        advance(1);

        assertEquals(Arrays.asList("scheduled 1", "play", "break started", "paused", "ad started pre@0.0 2.0s",
                "skipped", "break finished", "play"), events);
        assertFalse(player.isAd());
        assertTrue(player.isPlaying());
    }

    @Test
    public void adWhoseSourcesAllFailGivesAdErrorAndContentGoesOn() throws Exception {
        // The first source has an empty tag and the second points at a path the backend lacks, so
        // every source of the one ad fails.
        open("{\"position\": \"pre\", \"sources\": [{\"type\": \"ima\", \"tag\": \"\"},"
                + " {\"type\": \"ima\", \"tag\": \"" + backend.mediaUrl() + "no-such-ad/stream.mpd\"}]}");
        player.play();
        advance(3);

        // A single error 400 stands for the whole ad, with no ad started event; here paused comes
        // before break started, and the content moves past 2 s within the 3 s advanced.
        assertEquals(Arrays.asList("scheduled 1", "play", "paused", "break started", "error 400", "break finished",
                "play"), events);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentTime() > 2);
    }

    @Test
    public void eachAdOfASeriesPlaysItsOwnMediaAndAFailingOneGivesAdError() throws Exception {
        // A 3 s ad file, so each ad's reported duration shows which file it played.
        String longAd = adFile("long.mpd", 3);
        // The 0:08 ad points at a missing path, so its break gives error 400 and the content
        // resumes.
        open(ad("pre", adUrl) + "," + ad("0:04", longAd) + "," + ad("0:08", backend.mediaUrl() + "no-such-ad/stream.mpd")
                + "," + ad("0:12", adUrl) + "," + ad("post", longAd));
        player.play();
        // 24 s passes all three midroll offsets, with the ads' own play time included.
        advance(24);
        player.seek(player.getDuration() - 2);
        advance(8);

        assertEquals(Arrays.asList("scheduled 1", "scheduled 2", "scheduled 3", "scheduled 4", "scheduled 5",
                "play", "break started", "paused", "ad started pre@0.0 2.0s", "ad finished", "break finished", "play",
                "break started", "paused", "ad started 0:04@4.0 3.0s", "ad finished", "break finished", "play",
                "break started", "paused", "error 400", "break finished", "play",
                "break started", "paused", "ad started 0:12@12.0 2.0s", "ad finished", "break finished", "play",
                "break started", "finished", "paused", "ad started post@250.0 3.0s", "ad finished",
                "break finished"), events);
        assertFalse(player.isAd());
    }

    @Test
    public void aPrerollThatLoadsWhileQueuedPlaysAndEndsItsBreak() throws Exception {
        // Two prerolls with files of 2 s and 3 s both sit at offset 0; the second break starts
        // right after the first ends, with no pause or play between them.
        open(ad("pre") + "," + ad("pre", adFile("second.mpd", 3)));
        player.play();
        // Seven seconds covers both ads, 2 s + 3 s, and the restart of the content.
        advance(7);

        assertEquals(Arrays.asList("scheduled 1", "scheduled 2", "play", "break started", "paused",
                "ad started pre@0.0 2.0s", "ad finished", "break finished",
                "break started", "ad started pre@0.0 3.0s", "ad finished", "break finished", "play"), events);
        assertFalse(player.isAd());
        assertTrue(player.isPlaying());
    }

    /**
     * Shorthand for an ad on the default 2 s file.
     */
    private String ad(String position) {
        return ad(position, adUrl);
    }

    private String ad(String position, String url) {
        // One schedule entry in JSON with a single IMA source; callers join several entries with
        // commas inside the schedule array.
        return "{\"position\": \"" + position + "\", \"sources\": [{\"type\": \"ima\", \"tag\": \"" + url + "\"}]}";
    }

    /**
     * A view's player (UI off) configured with the given ad schedule, on a loaded backend video.
     */
    private void open(String schedule) throws Exception {
        PlayerConfiguration config = PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000},"
                + " \"advertising\": {\"schedule\": [" + schedule + "]}}");
        StyleConfiguration style = new StyleConfiguration();
        style.setUiEnabled(false);
        config.setStyleConfiguration(style);
        player = new BitmovinPlayerView(activity, config).getPlayer();
        // The listeners go on before load, so the scheduled events, which come first in every
        // expected list, are caught.
        player.addEventListener((OnAdScheduledListener) e -> events.add("scheduled " + e.getNumberOfAds()));
        player.addEventListener((OnAdBreakStartedListener) e -> events.add("break started"));
        player.addEventListener((OnAdStartedListener) e -> events.add("ad started " + e.getPosition() + "@"
                + e.getTimeOffset() + " " + e.getDuration() + "s"));
        player.addEventListener((OnAdFinishedListener) e -> events.add("ad finished"));
        player.addEventListener((OnAdSkippedListener) e -> events.add("skipped"));
        player.addEventListener((OnAdErrorListener) e -> events.add("error " + e.getCode()));
        player.addEventListener((OnAdBreakFinishedListener) e -> events.add("break finished"));
        player.addEventListener((OnPlayListener) e -> events.add("play"));
        player.addEventListener((OnPausedListener) e -> events.add("paused"));
        player.addEventListener((OnPlaybackFinishedListener) e -> events.add("finished"));

        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        player.load(source);
        // Waits up to 300 rounds of 10 ms, about 3 s, for the content's duration, idling the main
        // looper each round so the load's callbacks run; the loop just ends without failing if the
        // duration never comes.
        for (int i = 0; i < 300 && player.getDuration() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Moves the clock in quarter seconds, letting the content's time ticks (a real timer) come in.
     */
    private void advance(double seconds) throws InterruptedException {
        // Each round is a 30 ms real sleep plus 250 ms of looper time, so advance(4) runs 16
        // rounds; a fractional count rounds up, so 2.1 s gives 9 rounds.
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }
}
