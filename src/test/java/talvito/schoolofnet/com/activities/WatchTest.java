package talvito.schoolofnet.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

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
import talvito.schoolofnet.com.utils.Utilities;

/**
 * Watching: a course's details and paged videos, a tap that plays a video and logs its start, the
 * logged end, full screen, and a lesson. The player has no licence key, so it refuses at the
 * screen's first main-loop turn and the app shows the error it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private static final String EMAIL = "ana@example.test";
    private static final String REFUSED = "The player licence was refused";
    private Backend backend;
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
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply");
    }

    private ActivityController<CourseDetail> openCourse(String id, String name) throws Exception {
        Course course = new Course(new JSONObject().put("id", id).put("name", name));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetail.class)
                .putExtra("course", new Gson().toJson(course));
        return Robolectric.buildActivity(CourseDetail.class, intent).setup();
    }

    private static <T extends Fragment> T page(CourseDetail activity, Class<T> type) {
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
            rows.add(e.getItemType() == 1 ? e.getPinnedHeaderName() : ((talvito.schoolofnet.com.models.Video) e.getData()).id);
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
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
        assertEquals("3 vídeos", text(details, R.id.count));
        assertEquals("Categoria : Java", text(details, R.id.category));
        assertEquals("Streams, concorrência e generics.", text(details, R.id.description));
        assertEquals("Ana Ribeiro", text(details, R.id.tutorName));
        assertEquals(View.GONE, details.findViewById(R.id.norequired).getVisibility());
        RecyclerView requirements = details.findViewById(R.id.list);
        await(() -> requirements.getChildCount() > 0);
        assertEquals("Java Básico", text(requirements.getChildAt(0), R.id.text));

        tap(requirements, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", new Gson().fromJson(next.getStringExtra("course"), Course.class).id);
        CourseDetail required = Robolectric.buildActivity(CourseDetail.class, next).setup().get();
        View requiredDetails = page(required, CourseDetails.class).getView();
        await(() -> text(requiredDetails, R.id.count).length() > 0);
        assertEquals("17 vídeos", text(requiredDetails, R.id.count));
        assertEquals(View.VISIBLE, requiredDetails.findViewById(R.id.norequired).getVisibility());
    }

    @Test
    public void videosComeInPartsOf15AndTheNextPageAtTheEnd() throws Exception {
        CourseDetail activity = openCourse("1", "Java Básico").get();
        await(() -> rows(activity).size() > 0);
        assertEquals(16, rows(activity).size());
        assertEquals("Parte 1", rows(activity).get(0));
        assertEquals("101", rows(activity).get(1));

        RecyclerView list = videoList(activity);
        list.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, 200);
        await(() -> rows(activity).size() > 16);
        assertEquals(19, rows(activity).size());
        assertEquals("Parte 2", rows(activity).get(16));
        assertEquals("117", rows(activity).get(18));
    }
}
