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
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Side-loaded SubRip and WebVTT files: the selected one's cues enter and exit as playback passes
 * their times (overlapping SubRip cues show together).
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Backend backend;
    private BitmovinPlayer player;
    private final List<String> cues = new ArrayList<>();

    @After
    public void tearDown() {
        backend.stop();
    }

    private String file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    private void idleUntil(long timeMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeMs - (long) (player.getCurrentTime() * 1000)));
    }

    @Test
    public void subripAndWebvttCuesEnterAndExitOnTime() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        SourceItem item = new SourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        item.addSubtitleTrack(file("a.srt", "1\n00:00:01,000 --> 00:00:03,000\nOne\n\n2\n00:00:02,000 --> 00:00:04,000\nTwo\n"),
                "srt", "SubRip", "en", false, MimeTypes.APPLICATION_SUBRIP);
        item.addSubtitleTrack(file("b.vtt", "WEBVTT\n\n00:00:05.000 --> 00:00:06.500\nHello <b>there</b>\n"),
                "vtt", "WebVTT", "de", false, null);
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(item);
        player = new BitmovinPlayer(RuntimeEnvironment.getApplication(),
                PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000}}"));
        player.addEventListener((OnCueEnterListener) e -> cues.add("+" + e.getCue().getText() + "@" + player.getCurrentTime()));
        player.addEventListener((OnCueExitListener) e -> cues.add("-" + e.getCue().getText() + "@" + player.getCurrentTime()));
        player.load(source);
        for (int i = 0; i < 300 && player.getAvailableSubtitles().length < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, player.getAvailableSubtitles().length);

        player.setSubtitle("srt");
        player.play();
        idleUntil(4500);
        assertEquals(Arrays.asList("+One@1.0", "-One@2.0", "+Two@2.0", "+One@2.0", "-Two@3.0", "-One@3.0", "+Two@3.0",
                "-Two@4.0"), cues);

        cues.clear();
        player.setSubtitle("vtt");
        idleUntil(7000);
        assertEquals(Arrays.asList("+Hello there@5.0", "-Hello there@6.5"), cues);
        assertTrue(player.isPlaying());
    }
}
