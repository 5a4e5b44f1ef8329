/*
 * Serves a four-cue WebVTT thumbnail track from a local HTTP server and points a source's
 * thumbnail track at it. It then loads the source into a player and polls until a time has a
 * thumbnail. The assertions check which cue covers a time, how the xywh fragment becomes a tile,
 * and how image paths resolve against the track's directory. Both servers are started first and
 * stopped after the last assertion.
 */
package com.bitmovin.player.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.Thumbnail;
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

import backend.Backend;

/**
 * The source's thumbnail track is loaded when the source is: a time gives the tile of the sprite
 * that covers it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
    /**
     * Four back-to-back five-second cues: a relative image, one in a subfolder, one whose fragment
     * carries no values, and one absolute URL whose host part is filled in for each request.
     */
    private static final String TRACK = "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\nsprite.jpg#xywh=0,0,160,90\n\n"
            + "00:00:05.000 --> 00:00:10.000\ntiles/sprite.jpg#xywh=160,0,160,90\n\n"
            + "00:00:10.000 --> 00:00:15.000\nsprite.jpg#frame\n\n"
            + "00:00:15.000 --> 00:00:20.000\nHOST/other/sprite.jpg#xywh=0,90,160,90\n";

    @Test
    public void thumbnailAtATimeIsItsTile() throws Exception {
        Backend backend = Backend.start(0);
        backend.pointSettingsHere();
        // Port 0 lets the system choose a free loopback port, read back below; a backlog of 0
        // takes the system default.
        HttpServer thumbnails = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        thumbnails.createContext("/thumbs/track.vtt", exchange -> {
            // HOST becomes this server's own address, known only once it is bound, so the fourth
            // cue's image points back here under /other.
            byte[] body = TRACK.replace("HOST", "http://127.0.0.1:" + exchange.getLocalAddress().getPort())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        thumbnails.start();
        String base = "http://127.0.0.1:" + thumbnails.getAddress().getPort() + "/thumbs";

        BitmovinPlayer player = new BitmovinPlayer(RuntimeEnvironment.getApplication(),
                PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000}}"));
        SourceItem item = new SourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        item.setThumbnailTrack(base + "/track.vtt");
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(item);
        player.load(source);
        // Up to 300 rounds of a 10 ms sleep and a main-looper drain, ending once time 7 has a
        // thumbnail; a timeout leaves it null and the next line fails.
        for (int i = 0; i < 300 && player.getThumbnail(7) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 7 s falls in the second cue (5 to 10). Its fragment xywh=160,0,160,90 gives the tile,
        // and tiles/sprite.jpg resolves against base.
        Thumbnail thumbnail = player.getThumbnail(7);
        assertEquals(5, thumbnail.getStart(), 0);
        assertEquals(10, thumbnail.getEnd(), 0);
        assertEquals(160, thumbnail.getX());
        assertEquals(0, thumbnail.getY());
        assertEquals(160, thumbnail.getWidth());
        assertEquals(90, thumbnail.getHeight());
        assertEquals(base + "/tiles/sprite.jpg", thumbnail.getUri().toString());
        // a fragment without values gives no tile; an absolute image URL stays as it is
        assertEquals(-1, player.getThumbnail(12).getX());
        assertEquals(base + "/sprite.jpg", player.getThumbnail(12).getUri().toString());
        // 17 s falls in the last cue, whose xywh=0,90,160,90 puts the tile 90 px down.
        assertEquals(90, player.getThumbnail(17).getY());
        assertEquals(base.replace("/thumbs", "/other/sprite.jpg"), player.getThumbnail(17).getUri().toString());
        thumbnails.stop(0);
        backend.stop();
    }
}
