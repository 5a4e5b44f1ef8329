/*
 * Loads the backend stream with subtitle files written to a temporary folder, selects one track
 * and logs each cue enter and exit with its text and the player's time at that moment. Tests step
 * the main looper to a target time with idleUntil and compare the log, so both the order of cues
 * and their exact times count. setUp attaches the listeners once; play loads the item and waits
 * until the side-loaded tracks show before selecting one and starting playback.
 */
package com.bitmovin.player.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.api.event.listener.OnCueEnterListener;
import com.bitmovin.player.api.event.listener.OnCueExitListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.Cue;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.SubtitleTrackController;
import com.google.android.exoplayer2.util.MimeTypes;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Side-loaded subtitle files on a stream of the backend stand-in: the selected track's cues enter
 * and exit as playback passes their times.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest {
    /**
     * Base64 PNG data that the image test embeds inline in its TTML track.
     */
    private static final String PNG_2X3 = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Backend backend;
    private BitmovinPlayer player;
    private SourceItem item;
    private final List<String> cues = new ArrayList<>();
    /**
     * Keeps the entered Cue objects themselves, so the image test can inspect the decoded bitmap.
     */
    private final List<Cue> entered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        item = new SourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        player = new BitmovinPlayer(RuntimeEnvironment.getApplication(),
                PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000}}"));
        player.addEventListener((OnCueEnterListener) e -> {
            entered.add(e.getCue());
            cues.add("+" + e.getCue().getText() + "@" + player.getCurrentTime());
        });
        player.addEventListener((OnCueExitListener) e -> cues.add("-" + e.getCue().getText() + "@" + player.getCurrentTime()));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // A file URI, used as the subtitle track's address.
        return file.toURI().toString();
    }

    /** Loads the item and plays it, with the subtitle track of the id selected. */
    private void play(String subtitleId, int tracks) throws Exception {
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(item);
        player.load(source);
        // The list holds one entry more than the side-loaded tracks, as the first test's count of
        // 3 for two files shows, hence tracks + 1.
        for (int i = 0; i < 300 && player.getAvailableSubtitles().length < tracks + 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        player.setSubtitle(subtitleId);
        player.play();
    }

    private void idleUntil(long timeMs) {
        // The gap is measured from the player's current time, so calls chain: starting at 0,
        // idleUntil(4500) idles 4.5 s, and idleUntil(7000) after it idles another 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeMs - (long) (player.getCurrentTime() * 1000)));
    }

    @Test
    public void subripAndWebvttCuesEnterAndExitOnTime() throws Exception {
        // Cue One spans 1 to 3 s and Two spans 2 to 4 s, so they overlap between 2 and 3 s.
        item.addSubtitleTrack(file("a.srt", "1\n00:00:01,000 --> 00:00:03,000\nOne\n\n2\n00:00:02,000 --> 00:00:04,000\nTwo\n"),
                "srt", "SubRip", "en", false, MimeTypes.APPLICATION_SUBRIP);
        item.addSubtitleTrack(file("b.vtt", "WEBVTT\n\n00:00:05.000 --> 00:00:06.500\nHello <b>there</b>\n"),
                "vtt", "WebVTT", "de", false, null);
        play("srt", 2);
        assertEquals(3, player.getAvailableSubtitles().length);

        // Overlapping SubRip cues show together.
        idleUntil(4500);
        // At each boundary the active cues are exited and re-entered: at 2 s One leaves and comes
        // back along with Two, and at 3 s both leave and Two returns alone.
        assertEquals(Arrays.asList("+One@1.0", "-One@2.0", "+Two@2.0", "+One@2.0", "-Two@3.0", "-One@3.0", "+Two@3.0",
                "-Two@4.0"), cues);

        cues.clear();
        // Switching to the WebVTT track during play; its cue from 5 to 6.5 s arrives with the bold
        // tags stripped from its text.
        player.setSubtitle("vtt");
        idleUntil(7000);
        assertEquals(Arrays.asList("+Hello there@5.0", "-Hello there@6.5"), cues);
        assertTrue(player.isPlaying());

        // A track added at run time gets its cues from the app, through its controller.
        cues.clear();
        // This track has no file; its cues come only through the returned controller.
        SubtitleTrackController controller = player.addSubtitle(new SubtitleTrack(null, "Live", "live", false, "en"));
        player.setSubtitle("live");
        // The cue enters at 7.0, the time already reached, and removing the track exits it at that
        // same moment.
        controller.cueEnter(new Cue(7, 8, "Pushed", "Pushed"));
        player.removeSubtitle("live");
        // Removing the run-time track brings the count back to 3.
        assertEquals(3, player.getAvailableSubtitles().length);
        assertEquals(Arrays.asList("+Pushed@7.0", "-Pushed@7.0"), cues);
    }

    @Test
    public void subripCuesStartingTogetherShowTogether() throws Exception {
        // Both cues start at 1 s; One ends at 3 s and Two ends at 2 s.
        item.addSubtitleTrack(file("c.srt", "1\n00:00:01,000 --> 00:00:03,000\nOne\n\n2\n00:00:01,000 --> 00:00:02,000\nTwo\n"),
                "srt", "SubRip", "en", false, MimeTypes.APPLICATION_SUBRIP);
        play("srt", 1);
        idleUntil(3500);
        // Both enter at 1 s; at 2 s both exit and One re-enters alone until 3 s.
        assertEquals(Arrays.asList("+One@1.0", "+Two@1.0", "-One@2.0", "-Two@2.0", "+One@2.0", "-One@3.0"), cues);
    }

    @Test
    public void ttmlImageCueDecodes() throws Exception {
        // The div has no text, only a background image that refers by id to the image embedded in
        // the head's metadata.
        item.addSubtitleTrack(file("c.ttml", "<tt xmlns=\"http://www.w3.org/ns/ttml\""
                + " xmlns:smpte=\"http://www.smpte-ra.org/schemas/2052-1/2010/smpte-tt\"><head><metadata>"
                + "<smpte:image xml:id=\"i1\" imagetype=\"PNG\" encoding=\"Base64\">" + PNG_2X3 + "</smpte:image>"
                + "</metadata></head><body><div begin=\"00:00:01.000\" end=\"00:00:02.000\""
                + " smpte:backgroundImage=\"#i1\"/></body></tt>"), "ttml", "Images", "en", false, null);
        play("ttml", 1);
        idleUntil(2500);
        // An image cue has no text, so its text prints as null.
        assertEquals(Arrays.asList("+null@1.0", "-null@2.0"), cues);
        // The bitmap decoded from the embedded image is 2 pixels wide and 3 high.
        assertEquals(2, entered.get(0).getImage().getWidth());
        assertEquals(3, entered.get(0).getImage().getHeight());
    }
}
