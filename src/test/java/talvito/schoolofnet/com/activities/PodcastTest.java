/*
 * Checks the podcast screens under Robolectric against a back end started before each test and
 * stopped after it. The episode list fills from the feed, a tap on a row starts the player screen
 * with that episode, and connectivity broadcasts add a banner to the screen's content view.
 */
package talvito.schoolofnet.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;
import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.utils.OfflineView;

/** Podcasts: the feed's episodes listed, a tap plays that episode; the connectivity banner. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static EpisodesPodcast episodes() throws InterruptedException {
        // visible() attaches the window so the list can lay out its rows. The loop then sleeps 50
        // ms and drains the main looper up to 100 times, about 5 s, and returns even if three rows
        // never arrive, leaving the test's asserts to fail.
        EpisodesPodcast screen = Robolectric.buildActivity(EpisodesPodcast.class).setup().visible().get();
        for (int i = 0; i < 100 && screen.list.getChildCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void listsTheFeedAndATapPlaysThatEpisode() throws Exception {
        EpisodesPodcast screen = episodes();
        RecyclerView list = screen.list;
        assertEquals(3, list.getChildCount());
        assertEquals("Contêineres para iniciantes", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());

        View row = list.getChildAt(1);
        // Taps the centre of row 1, worked out from its bounds, with a down and an up 50 ms apart
        // sent through the list's touch handling.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap has to start the Podcast screen.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast.class.getName(), intent.getComponent().getClassName());

        String audio = backend.url() + "podcast/episodes/2.mp3";
        // Robolectric's media player can only prepare a data source that has media info
        // registered. Here episode 2's mp3 gets a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Podcast podcast = Robolectric.buildActivity(Podcast.class, intent).setup().get();
        // Draining the looper lets the preparation callback run so that playback starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Java ainda vale a pena?", ((TextView) podcast.findViewById(R.id.title)).getText().toString());
        // The player holds episode 2's URL and is playing, so tapping row 1 chose the second
        // episode.
        assertEquals(DataSource.toDataSource(audio), shadowOf(podcast.player).getDataSource());
        assertTrue(podcast.player.isPlaying());
    }

    @Test
    public void losingAndRegainingTheNetworkShowsAndHidesTheBanner() throws Exception {
        EpisodesPodcast screen = episodes();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // While the network is up, no banner is attached.
        assertNull(banner(content));

        // After a lost-connection broadcast, exactly one banner shows the offline text and is
        // visible.
        network(false);
        OfflineView offline = banner(content);
        assertEquals("Você está offline", ((TextView) offline.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.rootView).getVisibility());

        // Once the network is back, the banner shows the online text, then hides itself after 3 s
        // of looper time.
        network(true);
        OfflineView online = banner(content);
        assertEquals("Você está online", ((TextView) online.findViewById(R.id.text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, online.findViewById(R.id.rootView).getVisibility());
    }

    private static void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a Wi-Fi NetworkInfo whose state and connected flag follow the argument, then
        // broadcasts CONNECTIVITY_ACTION so registered receivers read it. The looper is drained so
        // those receivers have run before this returns.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one banner on the screen, or null. */
    private static OfflineView banner(ViewGroup content) {
        OfflineView found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof OfflineView) {
                // Fails the test if a second banner is attached, so repeated network changes must
                // not stack banners.
                assertNull(found);
                found = (OfflineView) content.getChildAt(i);
            }
        }
        return found;
    }
}
