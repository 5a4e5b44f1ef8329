/*
 * Drives the course screen and the lesson screen under Robolectric against a back end, with the
 * test user's token set before each test. Helpers find CourseDetail's pages in its fragment
 * manager and flatten the videos adapter into header names and video ids. Rows are tapped by
 * touches at their centres. Waits step the main looper in 100 ms increments while replies arrive
 * on other threads. The back end's recorded status per user and video shows what the app logged.
 */
package talvito.schoolofnet.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitmovin.player.BitmovinPlayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.fragments.CourseDetails;
import talvito.schoolofnet.com.activities.fragments.CourseVideos;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.PinnedHeaderEntity;
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.models.Video;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * Watching: a course's details and paged videos, a tap that plays a video and logs its start, the
 * logged end, full screen, and a lesson. The player has no licence key, so it refuses at the
 * screen's first main-loop turn and the app shows the error it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private static final String EMAIL = "ana@example.test";
    /**
     * The toast text the app shows when the player reports its licence error.
     */
    private static final String REFUSED = "The player licence was refused";
    private Backend backend;
    /**
     * Kept so the lesson test can authorise its own direct request to the API.
     */
    private String token;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        token = backend.tokenFor(EMAIL);
        Utilities.setAuthToken(token);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 100 turns of 100 ms of looper time plus a 50 ms sleep. Returns the first value
        // that is neither null nor Boolean.FALSE, and fails with "no reply" after about 10 s of
        // looper time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply");
    }

    private ActivityController<CourseDetail> openCourse(String id, String name) throws Exception {
        // The course carries only an id and a name, sent as Gson JSON in the "course" extra. The
        // controller is returned already set up, so a test can still drive the rest of its
        // lifecycle.
        Course course = new Course(new JSONObject().put("id", id).put("name", name));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetail.class)
                .putExtra("course", new Gson().toJson(course));
        return Robolectric.buildActivity(CourseDetail.class, intent).setup();
    }

    private static <T extends Fragment> T page(CourseDetail activity, Class<T> type) {
        // Returns the first fragment of the requested type; if there is none, it fails naming that
        // type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    private static RecyclerView videoList(CourseDetail activity) {
        return (RecyclerView) page(activity, CourseVideos.class).getView().findViewById(R.id.list);
    }

    @SuppressWarnings("unchecked")
    private static List<String> rows(CourseDetail activity) {
        List<String> rows = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) videoList(activity).getAdapter()).getData()) {
            PinnedHeaderEntity<?> e = (PinnedHeaderEntity<?>) o;
            // Item type 1 is a section header and adds its name. Any other item is read as a video
            // and adds its id, so the first page reads Parte 1, 101, 102 and so on up to 115.
            rows.add(e.getItemType() == 1 ? e.getPinnedHeaderName() : ((Video) e.getData()).id);
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        // The row has to be laid out for findViewByPosition to find it; the touch lands at its
        // centre.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void detailsShowTheCourseAndARequirementOpensThatCourse() throws Exception {
        CourseDetail activity = openCourse("2", "Java Avançado").get();
        View details = page(activity, CourseDetails.class).getView();
        await(() -> text(details, R.id.count).length() > 0);
        // Course 2 shows its count, category, description and tutor, and hides norequired because
        // it has a requirement.
        assertEquals("3 vídeos", text(details, R.id.count));
        assertEquals("Categoria : Java", text(details, R.id.category));
        assertEquals("Streams, concorrência e generics.", text(details, R.id.description));
        assertEquals("Ana Ribeiro", text(details, R.id.tutorName));
        assertEquals(View.GONE, details.findViewById(R.id.norequired).getVisibility());
        RecyclerView requirements = details.findViewById(R.id.list);
        // The requirement rows arrive after the details, so the test waits for the first one.
        await(() -> requirements.getChildCount() > 0);
        assertEquals("Java Básico", text(requirements.getChildAt(0), R.id.text));

        // Tapping the requirement opens CourseDetail for course 1, passed as JSON in the "course"
        // extra.
        tap(requirements, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", new Gson().fromJson(next.getStringExtra("course"), Course.class).id);
        CourseDetail required = Robolectric.buildActivity(CourseDetail.class, next).setup().get();
        View requiredDetails = page(required, CourseDetails.class).getView();
        await(() -> text(requiredDetails, R.id.count).length() > 0);
        // Course 1 has 17 videos and no requirement, so norequired is shown.
        assertEquals("17 vídeos", text(requiredDetails, R.id.count));
        assertEquals(View.VISIBLE, requiredDetails.findViewById(R.id.norequired).getVisibility());
    }

    @Test
    public void videosComeInPartsOf15AndTheNextPageAtTheEnd() throws Exception {
        CourseDetail activity = openCourse("1", "Java Básico").get();
        await(() -> rows(activity).size() > 0);
        // The first page has 16 rows: the Parte 1 header at 0, then 15 videos starting with 101.
        assertEquals(16, rows(activity).size());
        assertEquals("Parte 1", rows(activity).get(0));
        assertEquals("101", rows(activity).get(1));

        RecyclerView list = videoList(activity);
        TextView first = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.name);
        assertEquals(Color.parseColor("#878787"), first.getCurrentTextColor());
        // Scrolls to row 15, the last on the first page, so the drag happens at the end of the
        // list.
        list.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag up at the end of the list, held until the next page shows.
        long t = SystemClock.uptimeMillis();
        // Down at y 300 and a move to y 100 make a 200 px upward drag past the end, still held
        // down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        await(() -> rows(activity).size() > 16);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 19 rows means 16 plus the Parte 2 header at 16 and videos 116 and 117 at 17 and 18,
        // which makes 15 + 2 = 17 videos.
        assertEquals(19, rows(activity).size());
        assertEquals("Parte 2", rows(activity).get(16));
        assertEquals("117", rows(activity).get(18));
    }

    /** The first page of videos, scrolled to its end, and a drag up there that the next page answers. */
    private static RecyclerView dragAtTheEnd(CourseDetail activity) throws InterruptedException {
        await(() -> rows(activity).size() > 0);
        RecyclerView list = videoList(activity);
        list.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        return list;
    }

    /** Lets the replies of the requests made so far come in. */
    private static void settle() throws InterruptedException {
        // 20 turns of 100 ms of looper time and a 50 ms sleep, about 2 s of looper time. Nothing
        // ends it early, so late or repeated replies show up too.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void aDragLetGoAtOnceAsksForTheNextPageOnce() throws Exception {
        CourseDetail activity = openCourse("1", "Java Básico").get();
        RecyclerView list = dragAtTheEnd(activity);
        long t = SystemClock.uptimeMillis(); // let go before the page comes: the scroll state changes again
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        settle();
        // Still 19 rows: the second scroll-state change did not fetch page 2 again, which would
        // have added another header and more rows.
        assertEquals(19, rows(activity).size());
        assertEquals("Parte 2", rows(activity).get(16));
    }

    @Test
    public void aPageThatComesAfterTheScreenWasLeftIsDropped() throws Exception {
        ActivityController<CourseDetail> controller = openCourse("1", "Java Básico");
        dragAtTheEnd(controller.get());
        // The screen is destroyed while page 2 is in flight. settle lets the reply come in, and
        // the test passes as long as handling it throws nothing.
        controller.pause().stop().destroy();
        settle();
    }

    /** Taps the video row at the list position; the row's name view. */
    private static TextView tapVideo(CourseDetail activity, int position) throws InterruptedException {
        await(() -> rows(activity).size() > 0);
        View row = videoList(activity).getLayoutManager().findViewByPosition(position);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name view is looked up again from whatever row sits at the position after the click.
        return videoList(activity).getLayoutManager().findViewByPosition(position).findViewById(R.id.name);
    }

    @Test
    public void aTapPlaysTheVideosSourceAndLogsItsStart() throws Exception {
        CourseDetail activity = openCourse("1", "Java Básico").get();
        // Without a licence key the player is refused at once, and the app shows the error.
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());

        // The refused player takes no source; the app hands it the tapped video's DASH source.
        TextView name = tapVideo(activity, 1);
        // The refused player's config stays null, while listVideoForRetry holds video 101 with its
        // stream.mpd under the back end's media URL.
        assertNull(activity.player.getPlayer().getConfig());
        assertEquals("101", activity.listVideoForRetry.id);
        assertEquals(backend.mediaUrl() + "java-basico-01/stream.mpd",
                activity.listVideoForRetry.getSourceItem().getDashSource().getUrl());
        assertEquals(Color.parseColor("#f3c03d"), name.getCurrentTextColor());
        // Logging the start makes the back end record status 50 for this user and video. That
        // request runs off the main thread, so the test waits.
        await(() -> backend.statusOf(EMAIL, "101") == 50);
    }

    @Test
    public void theEndOfPlaybackLogsTheCompletion() throws Exception {
        CourseDetail activity = openCourse("1", "Java Básico").get();
        tapVideo(activity, 2);
        await(() -> backend.statusOf(EMAIL, "102") == 50);

        // The refused player cannot reach the end, so its report of the end is given here.
        activity.player.videoUpdateListener.videoFinished();
        // The finish moves the recorded status from 50 to 100 and changes the colour of the row's
        // name.
        await(() -> backend.statusOf(EMAIL, "102") == 100);
        TextView name = videoList(activity).getLayoutManager().findViewByPosition(2).findViewById(R.id.name);
        assertEquals(Color.parseColor("#bebe3e"), name.getCurrentTextColor());
    }

    @Test
    public void fullscreenTurnsToLandscapeAndBack() throws Exception {
        ActivityController<CourseDetail> controller = openCourse("1", "Java Básico");
        CourseDetail activity = controller.get();
        View fullscreen = activity.player.findViewById(R.id.fullscreen);
        View playerRoot = activity.findViewById(R.id.playerRoot);

        // The click only requests landscape and sets the fullscreen flag. The content and title
        // bar hide, and the player takes weight 1, only once the configuration change arrives.
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, activity.findViewById(R.id.contentView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.titleBar).getVisibility());
        assertEquals(1f, ((LinearLayout.LayoutParams) playerRoot.getLayoutParams()).weight, 0);

        fullscreen.performClick();
        // The second click reverses each step back to portrait and a player weight of 0.35. The
        // activity instance is the same after both rotations, so the screen handled the changes
        // without being recreated.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleBar).getVisibility());
        assertEquals(0.35f, ((LinearLayout.LayoutParams) playerRoot.getLayoutParams()).weight, 0);
        assertEquals(activity, controller.get());
    }

    /** The device turns as the activity asked. */
    private static void rotate(ActivityController<?> controller, int orientation) {
        // Copies the current configuration, sets the new orientation and delivers it through the
        // controller.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void aLessonPlaysTheSourceDecodedFromItsEmbedCode() throws Exception {
        Request request = new Request.Builder().url(backend.apiUrl() + "channels/1/contents?limit=1")
                .header("Authorization", "JWT " + token).build();
        JSONObject page = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PontoDetail.class)
                .putExtra("ponto", new Gson().toJson(new Ponto.GetPontoResponse(page).data.get(0))); // lesson 201
        // Only create runs here, so the lesson's text and the player's source can be read before
        // the refusal reaches the main loop.
        ActivityController<PontoDetail> controller = Robolectric.buildActivity(PontoDetail.class, intent).create();
        PontoDetail activity = controller.get();
        assertEquals("Records em Java", activity.videoName.getText().toString());
        assertEquals("8 minutos", activity.time.getText().toString());
        assertEquals("Classes de dados em uma linha.", activity.desc.getText().toString());
        assertEquals("Ana Ribeiro", activity.tutorName.getText().toString());
        BitmovinPlayer player = activity.player.getPlayer();
        // Before the refusal, the player holds the lesson's DASH source and reports that it is
        // playing.
        assertEquals(backend.mediaUrl() + "ponto-records-java/stream.mpd", player.getConfig().getSourceItem().getDashSource().getUrl());
        assertTrue(player.isPlaying());

        // Finishing the lifecycle and draining the looper lets the refusal arrive: the toast shows
        // and the config is cleared.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertNull(player.getConfig());

        // A license update that no renewal of playVideo asked for (a download's, say) replays nothing.
        activity.onDrmLicenseUpdated(activity.ponto.video.getSourceItem());
        assertNull(player.getConfig());

        // PontoDetail gives the offline manager the lesson id as its data directory (see issue
        // 17), so the download options it fetches land in ./201: they go once they are in.
        await(() -> activity.ponto.video.getOfflineContentOptions());
        FileUtils.deleteDirectory(new File("201"));
    }
}
