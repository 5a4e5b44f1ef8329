/*
 * Drives the course, lesson and offline screens under Robolectric against a back end started fresh
 * for each test, then checks the Realm store, the offline folders on disk and the row icons. The
 * helpers chain together. javaBasico opens the course screen and waits for its list. row lays the
 * list out so a position has a view. download clicks buttons and waits for each video.
 * openFirstOfflineCourse taps the offline list and returns the intent it started. Every wait turns
 * the main looper in steps while downloads and replies finish on other threads.
 */
package talvito.schoolofnet.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.bitmovin.player.offline.OfflineSourceItem;
import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import io.realm.Realm;
import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.CourseContent;
import talvito.schoolofnet.com.models.DownloadStatus;
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.models.Video;
import talvito.schoolofnet.com.utils.DownloadService;
import talvito.schoolofnet.com.utils.OfflineManager;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * Downloads for offline use: a course video, a section, deleting one and all, a lesson, the offline
 * lists, an offline course's playback and logout. Downloads come from the back end's media.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The back end and the token are in place before any activity is built, since the screens
        // send requests as soon as setup runs.
        backend = Backend.start(0);
        backend.pointSettingsHere();
        Utilities.setAuthToken(backend.tokenFor("ana@example.test"));
        DownloadService.instance.cleanDB(); // the in-memory store outlives a test
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper and its clock until the condition holds, while worker threads answer. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 2000 times. Each turn advances the main looper's clock by 50 ms and sleeps
        // 5 ms so worker threads can answer, which covers about 100 s of looper time and at least
        // 10 s of real time.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Checking once more after the loop makes a condition that never held fail here, instead
        // of returning as if it had.
        assertTrue(condition.getAsBoolean());
    }

    private static CourseDetail open(Intent intent) {
        // setClass fixes the component on the given intent, so an intent taken from another screen
        // still opens CourseDetail. setup runs the lifecycle up to a resumed, visible activity.
        return Robolectric.buildActivity(CourseDetail.class, intent.setClass(RuntimeEnvironment.getApplication(), CourseDetail.class))
                .setup().get();
    }

    /** "Java Básico" as the catalogue opens it, once its videos show. */
    private static CourseDetail javaBasico() throws InterruptedException {
        // Only the id and name are sent, as JSON in the "course" extra, so the screen has to fetch
        // the rest itself.
        Course course = new Course();
        course.id = "1";
        course.name = "Java Básico";
        CourseDetail detail = open(new Intent().putExtra("course", new Gson().toJson(course)));
        // More than one item is needed because position 0 holds the section header; a count of one
        // would be the header alone.
        await(() -> detail.course.courseContent != null && list(detail).getAdapter().getItemCount() > 1);
        return detail;
    }

    /**
     * This overload serves the offline list screens, which keep the list in their own layout;
     * CourseDetail's list sits in its videos fragment's view.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    private static RecyclerView list(CourseDetail detail) {
        return detail.videosFragment.getView().findViewById(R.id.list);
    }

    /** A view in the list's row at this position; the list is laid out tall enough to show it. */
    private static View row(RecyclerView list, int position, int id) {
        // Measures and lays out the list at 480 by 4000 px before every lookup, so the holder for
        // the position exists; findViewHolderForAdapterPosition gives null for a row that was
        // never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void tap(RecyclerView list, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at one point go through dispatchTouchEvent, so the list's
        // own touch handling sees the tap the way it would see a finger.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the section header pinned at the top of the list, as drawn. */
    private static void tapHeader(RecyclerView list) {
        // Lays out the header row, then draws the list onto a bitmap as large as the layout so the
        // pinned header is drawn at the top, where the tap at (10, 10) lands.
        row(list, 0, R.id.title);
        list.draw(new Canvas(Bitmap.createBitmap(480, 4000, Bitmap.Config.ARGB_8888)));
        tap(list, 10, 10);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so whatever the click posted has run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(View button) {
        // Gives the drawable resource the button's image was created from, for comparison with
        // R.mipmap.offline or R.mipmap.download.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private static boolean downloaded(String id) {
        // Looks up the video by id in the default Realm. A missing record counts as not
        // downloaded, and so does any status other than DOWNLOADED.
        Video video = Realm.getDefaultInstance().where(Video.class).equalTo("id", id).findFirst();
        return video != null && video.getDownloadStatus() == DownloadStatus.DOWNLOADED;
    }

    private static File folder(String id) {
        // Each download keeps its files in a folder named by its video or lesson id inside the
        // app's "offline" directory.
        return new File(RuntimeEnvironment.getApplication().getDir("offline", 0), id);
    }

    /** Downloads the videos at these list positions (video 100 + position) with their buttons. */
    private static CourseDetail download(int... positions) throws InterruptedException {
        CourseDetail detail = javaBasico();
        for (int position : positions) {
            // Every button is clicked before any wait, so the downloads run side by side.
            row(list(detail), position, R.id.download).performClick();
        }
        for (int position : positions) {
            // Position 1 waits for video 101 and position 2 for video 102, because the header
            // takes position 0.
            await(() -> downloaded(String.valueOf(100 + position)));
        }
        return detail;
    }

    /** Taps the first course OfflineCourse lists; returns the intent that starts. */
    private static Intent openFirstOfflineCourse() {
        // Builds a fresh offline course list, lays out row 0 and taps inside it at (30, 30).
        // getNextStartedActivity pops the started intent, or gives null if nothing started.
        OfflineCourse offline = Robolectric.buildActivity(OfflineCourse.class).setup().get();
        row(list(offline), 0, R.id.text);
        tap(list(offline), 30, 30);
        return shadowOf(offline).getNextStartedActivity();
    }

    @Test
    public void downloadsOneVideoAndListsItOffline() throws Exception {
        CourseDetail detail = javaBasico();
        row(list(detail), 1, R.id.download).performClick();
        // The progress bar shows right after the click, before the download ends.
        assertEquals(View.VISIBLE, row(list(detail), 1, R.id.progress_bar).getVisibility());
        await(() -> downloaded("101"));
        // A finished download leaves a tracks entry in its folder, and its row's button switches
        // to the offline icon.
        assertTrue(new File(folder("101"), "tracks").exists());
        assertEquals(R.mipmap.offline, icon(row(list(detail), 1, R.id.download)));

        // The offline course opens with the offline flag set and holds only the downloaded video,
        // not the whole course.
        Intent intent = openFirstOfflineCourse();
        assertTrue(intent.getBooleanExtra("offline", false));
        Course course = new Gson().fromJson(intent.getStringExtra("course"), Course.class);
        assertEquals("1", course.id);
        assertEquals(1, course.courseContent.videos.size());
        assertEquals("101", course.courseContent.videos.get(0).id);
    }

    @Test
    public void downloadsASection() throws Exception {
        CourseDetail detail = javaBasico();
        // Tapping the header opens a confirmation dialog, and the section downloads only once it
        // is confirmed.
        tapHeader(list(detail));
        confirm();
        // Video 115 is the last of the first section. All of 101 to 115 must then be downloaded,
        // while 116, the first video of the next section, stays untouched.
        await(() -> downloaded("115"));
        for (int id = 101; id <= 115; id++) {
            assertTrue(downloaded(String.valueOf(id)));
        }
        assertFalse(downloaded("116"));
        // The header's download-all button and the offline store both reflect the whole section of
        // 15 videos.
        assertEquals(R.mipmap.offline, icon(row(list(detail), 0, R.id.downloadAll)));
        assertEquals(15, OfflineManager.instance.getAllCourses().get(0).courseContent.videos.size());
    }

    @Test
    public void deletesOneThenAll() throws Exception {
        // With two videos downloaded, the offline course shows 3 rows: the header and both videos.
        download(1, 2);
        CourseDetail offline = open(openFirstOfflineCourse());
        RecyclerView list = list(offline);
        assertEquals(3, list.getAdapter().getItemCount());
        // On a downloaded video the button asks for deletion, and confirming it removes the video.
        row(list, 1, R.id.download).performClick();
        confirm();
        // Waits until 101 is no longer downloaded and the offline course keeps only one video,
        // with its cache entry gone and the icon back to download.
        await(() -> !downloaded("101") && OfflineManager.instance.getAllCourses().get(0).courseContent.videos.size() == 1);
        assertFalse(new File(folder("101"), "cache").exists());
        assertEquals(R.mipmap.download, icon(row(list, 1, R.id.download)));

        // Downloading it again: while it is queued the section offers no "delete all".
        row(list, 1, R.id.download).performClick();
        await(() -> row(list, 0, R.id.downloadAll).getVisibility() == View.INVISIBLE);
        await(() -> downloaded("101"));
        // Confirming on the header now deletes the whole section. The offline screen is already
        // finishing when the confirm returns, before the deletions have completed.
        tapHeader(list);
        confirm();
        assertTrue(offline.isFinishing());
        // The course list is emptied later, so the test waits for it before checking that 102 went
        // too.
        await(() -> OfflineManager.instance.getAllCourses().isEmpty());
        assertFalse(downloaded("102"));
    }

    @Test
    public void downloadsAndDeletesALesson() throws Exception {
        // Fetches the first lesson of channel 1 straight from the back end's API with the test
        // user's token, in the shape the screen expects in its "ponto" extra.
        Request request = new Request.Builder().url(backend.apiUrl() + "channels/1/contents?limit=1")
                .header("Authorization", "JWT " + Utilities.authToken).build();
        JSONObject page = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        Ponto ponto = new Ponto.GetPontoResponse(page).data.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PontoDetail.class).putExtra("ponto", new Gson().toJson(ponto));
        PontoDetail detail = Robolectric.buildActivity(PontoDetail.class, intent).setup().get();
        await(() -> detail.downloadButton.getVisibility() == View.VISIBLE);
        detail.downloadButton.performClick();
        // The download counts as done once the button is visible again and shows the offline icon.
        await(() -> detail.downloadButton.getVisibility() == View.VISIBLE && icon(detail.downloadButton) == R.mipmap.offline);
        assertTrue(new File(folder(ponto.id), "tracks").exists());
        OfflinePonto offline = Robolectric.buildActivity(OfflinePonto.class).setup().get();
        // The offline lessons list then holds this one lesson.
        assertEquals(1, list(offline).getAdapter().getItemCount());

        // A second click on the downloaded lesson asks for deletion. Once confirmed, the icon
        // returns to download and no lesson is stored offline.
        detail.downloadButton.performClick();
        confirm();
        await(() -> icon(detail.downloadButton) == R.mipmap.download);
        assertTrue(OfflineManager.instance.getAllPontos().isEmpty());
    }

    @Test
    public void aVideoAddedAgainWhileItDownloadsStaysAfterTheNextStart() throws Exception {
        // A course with id 1 and empty content is enough for appendVideo to file the video under.
        Course course = new Course();
        course.id = "1";
        course.courseContent = new CourseContent();
        Video video = new Video();
        video.id = "101";
        OfflineManager.instance.appendVideo(video, course);
        video.setDownloadStatus(DownloadStatus.DOWNLOADING);
        OfflineManager.instance.updateDownloadStatus(video);
        // The order here is append, mark as DOWNLOADING, append again, then mark as DOWNLOADED.
        OfflineManager.instance.appendVideo(video, course); // its section's download reaches it too
        video.setDownloadStatus(DownloadStatus.DOWNLOADED);
        OfflineManager.instance.updateDownloadStatus(video);
        OfflineManager.instance.removeIncomplete(); // as the next start does
        // Video 101 has to survive removeIncomplete as downloaded and appear only once, so the
        // second append neither duplicated it nor left it counted as unfinished.
        assertTrue(downloaded("101"));
        assertEquals(1, OfflineManager.instance.getAllCourses().get(0).courseContent.videos.size());
    }

    @Test
    public void aLessonWithoutATutorOpensOnlineAndSaved() throws Exception {
        Request request = new Request.Builder().url(backend.apiUrl() + "channels/1/contents?limit=1")
                .header("Authorization", "JWT " + Utilities.authToken).build();
        // Takes the raw first result and removes its tutor field, so the lesson is built with no
        // tutor at all.
        JSONObject lesson = new JSONObject(new OkHttpClient().newCall(request).execute().body().string())
                .getJSONArray("results").getJSONObject(0);
        lesson.remove("tutor");
        Ponto ponto = new Ponto(lesson);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PontoDetail.class).putExtra("ponto", new Gson().toJson(ponto));
        // The online screen shows an empty tutor name instead of failing.
        assertEquals("", Robolectric.buildActivity(PontoDetail.class, intent).setup().get().tutorName.getText().toString());

        // Stores the lesson offline, then reopens the screen from the stored copy with the offline
        // flag set; the tutor name is empty there as well.
        OfflineManager.instance.appendVideo(ponto.video, ponto);
        intent.putExtra("ponto", new Gson().toJson(OfflineManager.instance.getAllPontos().get(0))).putExtra("offline", true);
        assertEquals("", Robolectric.buildActivity(PontoDetail.class, intent).setup().get().tutorName.getText().toString());
    }

    @Test
    public void offlineCoursePlaysFromTheCache() throws Exception {
        download(1);
        // With the back end stopped, nothing can be fetched, so the offline course has to come
        // from the store.
        backend.stop();
        CourseDetail offline = open(openFirstOfflineCourse());
        // Two rows: the header and the one downloaded video.
        assertEquals(2, list(offline).getAdapter().getItemCount());
        // The refused player licence has shut the player down by now (BitmovinPlayerViewTest plays
        // such a source from its cache); the tap hands it the download's offline source.
        row(list(offline), 1, R.id.row).performClick();
        assertEquals("101", offline.listVideoForRetry.id);
        OfflineSourceItem item = offline.listVideoForRetry.getOfflineContentManager().getOfflineSourceItem();
        // The source is restricted to offline use and reads from the cache inside video 101's
        // folder.
        assertTrue(item.isRestrictToOffline());
        assertEquals(new File(folder("101"), "cache"), item.getCacheFile());
        // Starts a new back end so that tearDown has a running one to stop.
        backend = Backend.start(0);
    }

    @Test
    public void logoutEmptiesTheOfflineList() throws Exception {
        download(1);
        // Logging out from Home2 empties the offline courses, leaves a freshly built offline list
        // with no rows and deletes the video's folder.
        Home2 home = Robolectric.buildActivity(Home2.class).setup().get();
        home.findViewById(R.id.logout).performClick();
        assertTrue(OfflineManager.instance.getAllCourses().isEmpty());
        assertEquals(0, list(Robolectric.buildActivity(OfflineCourse.class).setup().get()).getAdapter().getItemCount());
        assertFalse(folder("101").exists());
    }
}
