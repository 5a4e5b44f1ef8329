/*
 * Robolectric tests of casting through BitmovinPlayer and BitmovinCastManager. Before each test,
 * the cast manager singleton is initialised and its message namespace is read, and a resumed
 * AppCompatActivity is built. castToReceiver is the shared path: it registers a cast route, has
 * the player open the route chooser, clicks the first entry and returns the CastSession. The tests
 * then check the messages sent and received on that session. Queued main-looper work runs only
 * where idle() drains it, which is why idle() follows each step that shows a dialog or changes the
 * session.
 */
package com.bitmovin.player.cast;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouter;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.api.event.data.AudioAddedEvent;
import com.bitmovin.player.api.event.data.CastPlayingEvent;
import com.bitmovin.player.api.event.listener.OnAudioAddedListener;
import com.bitmovin.player.api.event.listener.OnCastPlayingListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /** The licence check is due after 30 s of looper time, which these tests never reach. */
    private static final String CONFIG = "{\"licensing\": {\"delay\": 30000}}";

    /**
     * A fresh folder for each test holds the empty video file whose URI videoUrl returns.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppCompatActivity activity;
    /**
     * Set only by the tests that need a player, so it can be null in tearDown.
     */
    private BitmovinPlayer player;
    /**
     * Every message the tests send or read goes through this namespace.
     */
    private String namespace;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with an initialised cast manager and a known
        // namespace.
        BitmovinCastManager.initialize();
        namespace = BitmovinCastManager.getInstance().getMessageNamespace();
        // setup() takes the activity through create, start and resume, so it can host dialogs and
        // the player.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.destroy();
        }
    }

    @Test
    public void initialisedManagerOpensTheRouteChooser() {
        BitmovinCastManager manager = BitmovinCastManager.getInstance();
        manager.updateContext(activity);
        // No route exists yet, so cast is reported as unavailable. Adding a route that matches the
        // cast selector makes it available.
        assertFalse(manager.isCastAvailable());

        addReceiver();
        assertTrue(manager.isCastAvailable());
        assertTrue(manager.showDialog());
        // The chooser is checked only after idle() has run the main looper.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void castVideoSendsTheReceiverConfigurationAndTheLoad() throws Exception {
        // The source is the temporary file's URI, which the load message must carry.
        PlayerConfiguration config = PlayerConfiguration.fromJSON(CONFIG);
        config.setSourceItem(videoUrl());
        player = new BitmovinPlayer(activity, config);

        CastSession session = castToReceiver();

        assertTrue(player.isCasting());
        // Sent messages keep their order: first the type-2 receiver configuration, then the type-1
        // call of load with the source URL.
        List<String> messages = session.getSentMessages(namespace);
        assertTrue(messages.get(0).startsWith("{\"type\":2,\"data\":{\"name\":\"customReceiverConfig\""));
        assertTrue(messages.get(1).startsWith("{\"type\":1,\"data\":{\"methodName\":\"load\""));
        assertTrue(messages.get(1).contains(videoUrl()));
    }

    @Test
    public void receiverMessagesReachThePlayerListeners() throws Exception {
        player = new BitmovinPlayer(activity, PlayerConfiguration.fromJSON(CONFIG));
        final List<Object> events = new ArrayList<>();
        player.addEventListener(new OnCastPlayingListener() {
            @Override
            public void onCastPlaying(CastPlayingEvent event) {
                events.add(event);
            }
        });
        player.addEventListener(new OnAudioAddedListener() {
            @Override
            public void onAudioAdded(AudioAddedEvent event) {
                events.add(event.getAudioTrack().getLabel());
            }
        });
        CastSession session = castToReceiver();

        // An unknown event name, and on the next line an onAudioAdded with no data, add nothing to
        // events. The asserts below find the CastPlayingEvent at index 0.
        session.receiveMessage(namespace, "{\"type\":1,\"data\":{\"eventName\":\"onSomethingElse\"}}");
        session.receiveMessage(namespace, "{\"type\":1,\"data\":{\"eventName\":\"onAudioAdded\"}}");
        // A type-0 status message: playing true yields the CastPlayingEvent, and currentTime 12.5
        // becomes the player's current time.
        session.receiveMessage(namespace, "{\"type\":0,\"data\":{\"playing\":true,\"ready\":true,\"currentTime\":12.5}}");
        // A getAvailableAudio return value. The asserts show that only the track with an id is
        // kept and reported, which gives "English" as the second event.
        session.receiveMessage(namespace, "{\"type\":2,\"data\":{\"methodCallData\":{\"name\":\"getAvailableAudio\"},"
                + "\"returnValue\":[{\"label\":\"No id\"},{\"id\":\"en\",\"label\":\"English\"}]}}");
        session.receiveMessage(namespace, "{\"type\":1,\"data\":{\"eventName\":\"onAudioAdded\","
                + "\"data\":{\"audioTrack\":{\"id\":\"de\",\"label\":\"Deutsch\"}}}}");

        // Traced result: the CastPlayingEvent, then English, then Deutsch from the last added
        // event, so two tracks are available.
        assertTrue(events.get(0) instanceof CastPlayingEvent);
        assertEquals("English", events.get(1));
        assertEquals("Deutsch", events.get(2));
        assertEquals(12.5, player.getCurrentTime(), 0);
        assertEquals(2, player.getAvailableAudio().length);

        session.receiveMessage(namespace, "{\"type\":1,\"data\":{\"eventName\":\"onAudioRemoved\","
                + "\"data\":{\"audioTrack\":{\"id\":\"en\"}}}}");
        // Removal matches by id alone, leaving only "de".
        assertEquals("de", player.getAvailableAudio()[0].getId());
        assertEquals(1, player.getAvailableAudio().length);

        // The connection drops and the session is resumed: its messages still reach the player
        CastContext.getSharedInstance(activity).getSessionManager().reconnect();
        session.receiveMessage(namespace, "{\"type\":0,\"data\":{\"playing\":true,\"ready\":true,\"currentTime\":20}}");
        assertEquals(20, player.getCurrentTime(), 0);
    }

    @Test
    public void castStopReturnsPlaybackToTheLocalPlayer() throws Exception {
        player = new BitmovinPlayer(activity, PlayerConfiguration.fromJSON(CONFIG));
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(videoUrl());
        // Loaded locally before casting, so castStop has a local source to resume.
        player.load(source);
        CastSession session = castToReceiver();
        // The receiver reports 42 s, and after castStop the local player resumes at that position
        // to within half a second.
        session.receiveMessage(namespace, "{\"type\":0,\"data\":{\"playing\":true,\"ready\":true,\"currentTime\":42}}");

        player.castStop();
        // Lets the switch back to local playback run before the asserts.
        idle();

        assertFalse(player.isCasting());
        assertTrue(player.isPlaying());
        assertEquals(42, player.getCurrentTime(), 0.5);
    }

    @Test
    public void expandedControllerActivityStarts() {
        player = new BitmovinPlayer(activity, PlayerConfiguration.fromJSON(CONFIG));
        castToReceiver();

        // Built while a session is active. The test then checks that the controller did not finish
        // itself and that it added the media-route menu item.
        ExpandedControllerActivity controller = Robolectric.buildActivity(ExpandedControllerActivity.class).setup().get();

        assertFalse(controller.isFinishing());
        assertNotNull(shadowOf(controller).getOptionsMenu().findItem(com.bitmovin.player.R.id.media_route_menu_item));
    }

    private MediaRouter.RouteInfo addReceiver() {
        // The route's control categories are those of the cast context's merged selector, so cast
        // discovery treats it as a cast receiver.
        return MediaRouter.getInstance(activity).addRoute("Living room",
                CastContext.getSharedInstance(activity).getMergedSelector().getControlCategories());
    }

    /**
     * A receiver appears, the player opens the route chooser and the user picks the receiver.
     */
    private CastSession castToReceiver() {
        addReceiver();
        player.castVideo();
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the first list entry, the route just added. Position 0 and id 0 need no view.
        chooser.getListView().performItemClick(null, 0, 0);
        idle();
        // The session that the click started, as the session manager holds it once idle() has run.
        return CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
    }

    private String videoUrl() throws Exception {
        File video = new File(folder.getRoot(), "video.mp4");
        // createNewFile leaves an existing file in place, so repeated calls in one test return the
        // same URI.
        video.createNewFile();
        return video.toURI().toString();
    }

    private static void idle() {
        // Runs every task that is due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
