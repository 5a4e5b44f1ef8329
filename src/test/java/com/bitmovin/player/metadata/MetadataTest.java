/*
 * Loads a small local file through BitmovinPlayer and expects exactly one MetadataEvent of type
 * ID3, holding a TIT2 text frame whose value is Hello. Player work is delivered on the main
 * looper, so the test sleeps and drains that looper in turns until an event appears.
 */
package com.bitmovin.player.metadata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.api.event.data.MetadataEvent;
import com.bitmovin.player.api.event.listener.OnMetadataListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.model.id3.TextInformationFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * An ID3 tag at the start of a progressive file reaches the player's listeners as a MetadataEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void id3FrameArrivesAsMetadataEvent() throws Exception {
        Backend backend = Backend.start(0);
        // The Backend is started and pointSettingsHere is called before the player is built.
        backend.pointSettingsHere();
        File media = folder.newFile("tagged.mp4");
        Files.write(media.toPath(), new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 16,
                'T', 'I', 'T', '2', 0, 0, 0, 6, 0, 0, 3, 'H', 'e', 'l', 'l', 'o', 1, 2, 3, 4});

        BitmovinPlayer player = new BitmovinPlayer(RuntimeEnvironment.getApplication(),
                PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000}}"));
        List<MetadataEvent> events = new ArrayList<>();
        // The cast selects the OnMetadataListener overload of addEventListener for the method
        // reference.
        player.addEventListener((OnMetadataListener) events::add);
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(media.toURI().toString());
        player.load(source);
        // At most 300 rounds of a 10 ms sleep plus a looper drain, about 3 s, stopping as soon as
        // one event arrives. The size check below then also catches a second event delivered in
        // the same drain.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, events.size());
        assertEquals("ID3", events.get(0).getType());
        // The first metadata entry must be a TextInformationFrame, or the cast fails the test.
        TextInformationFrame frame = (TextInformationFrame) events.get(0).getMetadata().get(0);
        assertEquals("TIT2", frame.id);
        assertEquals("Hello", frame.value);
        backend.stop();
    }
}
