/*
 * Drives BitmovinPlayerNotificationManager with a real player and Robolectric's
 * NotificationManager shadow. The first test adds a custom bookmark action and a listener, then
 * loads a titled DASH source with a poster. It fires the posted notification's action intents by
 * title and checks the player's state and the order of callbacks. The second test schedules a
 * pre-roll ad from a local manifest and checks that the notification shown during the ad has no
 * actions yet can still be laid out. Both tests read notification id 7, the id passed to the
 * manager.
 */
package com.bitmovin.player.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {
    /**
     * The same string is the key in createCustomActions, the entry in getCustomActions and the
     * broadcast action, so all three match.
     */
    private static final String ACTION_BOOKMARK = "talvito.schoolofnet.com.bookmark";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Records listener and custom-action callbacks in order, and is compared as a whole at the end
     * of the first test.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void notificationFollowsPlaybackAndItsActionsControlThePlayer() throws Exception {
        Backend backend = Backend.start(0);
        backend.pointSettingsHere();
        BitmovinPlayer player = new BitmovinPlayer(context, PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000}}"));
        // Channel "playback" and notification id 7, the id notification() reads back.
        BitmovinPlayerNotificationManager manager = new BitmovinPlayerNotificationManager(context, "playback", 7, null, new CustomActionReceiver() {
            @Override
            public Map<String, NotificationCompat.Action> createCustomActions(Context context) {
                // setPackage limits the broadcast to this app, and FLAG_IMMUTABLE keeps the
                // PendingIntent's intent fixed.
                Intent intent = new Intent(ACTION_BOOKMARK).setPackage(context.getPackageName());
                return Collections.singletonMap(ACTION_BOOKMARK, new NotificationCompat.Action(0, "Bookmark",
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)));
            }

            @Override
            public List<String> getCustomActions(BitmovinPlayer player) {
                return Collections.singletonList(ACTION_BOOKMARK);
            }

            @Override
            public void onCustomAction(BitmovinPlayer player, String action, Intent intent) {
                // Logs the position at the moment of the tap: after Fast forward and Rewind it is
                // 10.0, the value expected in calls.
                calls.add(action + " at " + player.getCurrentTime());
            }
        });
        manager.setNotificationListener(new NotificationListener() {
            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                calls.add("started " + notificationId);
            }

            @Override
            public void onNotificationCancelled(int notificationId) {
                calls.add("cancelled " + notificationId);
            }
        });
        // Adds Stop, which comes last in the action list.
        manager.setStopAction(BitmovinPlayerNotificationManager.ACTION_STOP);
        manager.setPlayer(player);

        SourceItem item = new SourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        item.setTitle("Java basics 1");
        item.setPosterImage(backend.url() + "poster.png", false);
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(item);
        player.load(source);
        // The poster comes in the background and becomes the large icon
        for (int i = 0; i < 300 && (player.getDuration() <= 0 || notification().getLargeIcon() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(notification().getLargeIcon());
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Java basics 1", shadowOf(notification()).getContentTitle());
        // Order: rewind, the play/pause toggle, fast forward, the custom action, then stop. While
        // playing, the toggle's title is Pause.
        assertEquals(Arrays.asList("Rewind", "Pause", "Fast forward", "Bookmark", "Stop"), actionTitles());

        tap("Pause");
        assertTrue(player.isPaused());
        // The same slot now carries the title Play, which is why tap looks titles up afresh.
        tap("Play");
        assertTrue(player.isPlaying());
        tap("Fast forward");
        // By the asserts, Fast forward lands on 15 s, and Rewind then steps 5 s back to 10 s.
        assertEquals(15, player.getCurrentTime(), 0.01);
        tap("Rewind");
        assertEquals(10, player.getCurrentTime(), 0.01);
        tap("Bookmark");
        // Stop pauses playback, removes the notification and fires onNotificationCancelled, the
        // last entry in calls.
        tap("Stop");
        assertFalse(player.isPlaying());
        assertEquals(0, notifications.getActiveNotifications().length);
        // "started 7" appears once, even though the notification was posted again as playback
        // changed.
        assertEquals(Arrays.asList("started 7", ACTION_BOOKMARK + " at 10.0", "cancelled 7"), calls);
        backend.stop();
    }

    @Test
    public void notificationDuringAnAdHasNoActions() throws Exception {
        Backend backend = Backend.start(0);
        backend.pointSettingsHere();
        File ad = folder.newFile("ad.mpd");
        // A static two-second DASH manifest with one representation, written to a file whose URI
        // becomes the tag of a pre-roll IMA ad.
        Files.write(ad.toPath(), ("<MPD type=\"static\" mediaPresentationDuration=\"PT2S\"><Period><AdaptationSet"
                + " mimeType=\"video/mp4\"><Representation id=\"ad\" bandwidth=\"100000\"/></AdaptationSet></Period></MPD>")
                .getBytes(StandardCharsets.UTF_8));
        BitmovinPlayer player = new BitmovinPlayer(context, PlayerConfiguration.fromJSON("{\"licensing\": {\"delay\": 30000},"
                + " \"advertising\": {\"schedule\": [{\"position\": \"pre\", \"sources\": [{\"type\": \"ima\", \"tag\": \""
                + Uri.fromFile(ad) + "\"}]}]}}"));
        BitmovinPlayerNotificationManager manager = new BitmovinPlayerNotificationManager(context, "playback", 7, null);
        manager.setPlayer(player);
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(backend.mediaUrl() + "java-basico-01/stream.mpd");
        player.load(source);
        // Waits up to about 3 s for the main content's duration before playing.
        for (int i = 0; i < 300 && player.getDuration() <= 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        player.play();
        // Advances the looper clock by one second so the pre-roll starts before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(player.isAd());
        // During the ad, actions is null rather than an empty array.
        assertNull(notification().actions);
        // The system lays out the compact view from the compact action indices
        assertNotNull(Notification.Builder.recoverBuilder(context, notification()).createContentView());
        player.destroy();
        backend.stop();
    }

    private Notification notification() {
        // The notification posted under id 7.
        return shadowOf(notifications).getNotification(7);
    }

    private List<String> actionTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification().actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private void tap(String title) throws PendingIntent.CanceledException {
        // Fires the PendingIntent of the action with that title, then drains the looper so the
        // next assert sees the player's reaction.
        notification().actions[actionTitles().indexOf(title)].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
