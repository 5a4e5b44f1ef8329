/*
 * Serves a one-variant HLS master playlist from a local HTTP server and checks that the player
 * lists its audio rendition as exactly one audio track, though the rendition has a language and no
 * NAME. The server answers /master.m3u8 with the master and every other path with a single-segment
 * media playlist, so the variant and audio playlists both load.
 */
package com.bitmovin.player.services.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio groups of a stream become the player's audio tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTrackTest {
    /**
     * The single variant points at audio group a, whose one rendition has GROUP-ID, LANGUAGE and
     * URI but no NAME attribute.
     */
    private static final String MASTER = "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"en\",URI=\"a.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=400000,CODECS=\"avc1.4d401e,mp4a.40.2\",RESOLUTION=640x360,AUDIO=\"a\"\nv.m3u8\n";
    /**
     * One 2 s segment ended by EXT-X-ENDLIST, so the playlist is complete rather than live.
     */
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg-1.ts\n#EXT-X-ENDLIST\n";

    @Test
    public void hlsAudioWithoutNameIsATrack() throws Exception {
        // Port 0 lets the system pick a free loopback port, which getAddress reads back when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/master.m3u8") ? MASTER : MEDIA)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        BitmovinPlayer player = new BitmovinPlayer(RuntimeEnvironment.getApplication(),
                PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000}}"));
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(new SourceItem("http://127.0.0.1:" + server.getAddress().getPort() + "/master.m3u8"));
        player.load(source);
        // Polls up to 300 times at 10 ms, idling the main looper, until at least one audio track
        // shows; the assert then requires exactly one.
        for (int i = 0; i < 300 && player.getAvailableAudio().length == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, player.getAvailableAudio().length);
        server.stop(0);
    }
}
