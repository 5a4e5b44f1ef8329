/*
 * Starts the back end and signs one user in before each test, then builds the app's browsing
 * screens with Robolectric and drives them by touch, clicks and search. Replies come
 * asynchronously, so each check polls: await drains the main looper and retries, awaitTexts waits
 * for the rows a list lays out, and settle lets outstanding replies land. Robolectric only records
 * started activities, so started reads the recorded intent and the test builds the next screen
 * from it, as area does for Categories. The back end is stopped after each test.
 */
package talvito.schoolofnet.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * Browsing from Home2: Categories in its three modes to Courses, Pontos and Projetos, Planos to
 * PlanDetail, and Filter with Technologies; each list shows what the back end serves for the area
 * and category, and a tap opens the detail screen with the tapped item.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The user whose token every test signs in with.
     */
    private static final String EMAIL = "ana@example.test";
    private Backend backend;
    private String token;

    @Before
    public void signIn() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        // Kept so a test can post to the API as the same user.
        token = backend.tokenFor(EMAIL);
        Utilities.setAuthToken(token);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs up to 100 rounds of draining the main looper, reading the value and sleeping 50 ms, and
     * returns the first value that is neither null nor Boolean.FALSE. A boolean condition
     * therefore yields TRUE. After about five seconds it returns null, and callers that
     * dereference the result then fail.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        return null;
    }

    /** The texts of the rows' views with this id, as the list shows them. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only rows laid out as children are read, in child order; rows without a view of this id
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) out.add(((TextView) view).getText().toString());
        }
        return out;
    }

    private static void awaitTexts(RecyclerView list, int id, String... expected) throws InterruptedException {
        // Waits for an exact match, then asserts again so a timeout reports both the expected and
        // the shown lists.
        await(() -> texts(list, id).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), texts(list, id));
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Draining after each event lets posted click handling run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView list, int position) {
        // The row is looked up by adapter position, so it must be laid out; the touch lands on its
        // centre.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    /** A drag up at the end of the list, let go at once: its scroll states change before any reply. */
    private static void flick(RecyclerView list) {
        // A 90 px move up, from y 100 to y 10, within 100 ms of event time; no looper drain runs
        // between the events or after them.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 10, 0));
    }

    /** Lets the replies of the requests made so far come in. */
    private static void settle() throws InterruptedException {
        // A fixed 20 rounds of about 50 ms each with no early exit, so a test can check that
        // nothing more arrives.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // screen started. With none within the wait, intent is null and the next line fails.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String startedCourse(Activity activity) throws InterruptedException {
        // The course travels as Gson JSON in the course extra; only its name is returned.
        return new Gson().fromJson(started(activity, CourseDetail.class).getStringExtra("course"), Course.class).name;
    }

    private static void search(Activity activity, String keyword) {
        activity.findViewById(R.id.search_button).performClick();
        EditText field = activity.findViewById(R.id.searchField);
        field.setText(keyword);
        // The keyword is sent with the DONE editor action, as the keyboard would send it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Categories in the given mode; the tapped area's screen is built with the intent it is sent. */
    private static <T extends Activity> T area(String mode, int position, Class<T> screen) throws InterruptedException {
        // The mode names a boolean extra that Categories is given.
        Intent intent = new Intent().putExtra(mode, true);
        Categories categories = Robolectric.buildActivity(Categories.class, intent).setup().get();
        tap(categories.list, position);
        // The recorded intent builds the area screen, so its extras are the ones Categories sent.
        return Robolectric.buildActivity(screen, started(categories, screen)).setup().get();
    }

    @Test
    public void coursesShowTheAreaLatestAndACategoryAndOpenACourse() throws Exception {
        Courses courses = area("", 0, Courses.class); // Programação
        // Últimos heads the category strip, and the list starts with the area's latest courses.
        awaitTexts(courses.categoriesList, R.id.title, "Últimos", "Java", "PHP");
        awaitTexts(courses.list, R.id.text, "Java Avançado", "PHP Orientado a Objetos", "Java Básico");

        tap(courses.categoriesList, 1);
        // Position 1 is Java, and the list now holds its two courses under one Java title row.
        awaitTexts(courses.list, R.id.text, "Java Básico", "Java Avançado");
        assertEquals(Arrays.asList("Java"), texts(courses.list, R.id.title));

        // With the title row at position 0, position 2 is the second course.
        tap(courses.list, 2);
        assertEquals("Java Avançado", startedCourse(courses));
    }

    @Test
    public void courseSearchNarrowsTheList() throws Exception {
        Courses courses = area("", 0, Courses.class);
        awaitTexts(courses.list, R.id.text, "Java Avançado", "PHP Orientado a Objetos", "Java Básico");
        search(courses, "avançado");
        awaitTexts(courses.list, R.id.text, "Java Avançado");
    }

    @Test
    public void pontosShowTheAreaLessonsAndOpenALesson() throws Exception {
        Pontos pontos = area("isPonto", 0, Pontos.class);
        awaitTexts(pontos.categoriesList, R.id.title, "Últimos", "Java", "PHP");
        awaitTexts(pontos.list, R.id.text, "Records em Java", "Composer em 5 minutos");

        tap(pontos.categoriesList, 2);
        awaitTexts(pontos.list, R.id.text, "Composer em 5 minutos");
        assertEquals(Arrays.asList("PHP"), texts(pontos.list, R.id.title));

        tap(pontos.list, 1);
        Intent detail = started(pontos, PontoDetail.class);
        // The lesson travels as JSON in the ponto extra; 202 is the id of the tapped lesson.
        assertEquals("202", new Gson().fromJson(detail.getStringExtra("ponto"), Ponto.class).id);
    }

    @Test
    public void pontoSearchNarrowsTheList() throws Exception {
        Pontos pontos = area("isPonto", 0, Pontos.class);
        awaitTexts(pontos.list, R.id.text, "Records em Java", "Composer em 5 minutos");
        search(pontos, "composer");
        awaitTexts(pontos.list, R.id.text, "Composer em 5 minutos");
    }

    @Test
    public void projetosStartOnTheChosenAreaLoadTheNextPageAndOpenAProject() throws Exception {
        // One project per reply, so the area's two projects need two pages.
        backend.maxLimit(1);
        Projetos projetos = area("isProjetos", 3, Projetos.class); // Mobile
        // The screen selects the category it was opened for.
        assertEquals("Mobile", projetos.categoriesAdapter.selectedCategory.name);
        awaitTexts(projetos.list, R.id.text, "App de Tarefas Android");

        touch(projetos.list, MotionEvent.ACTION_DOWN, 100, 100); // a drag up at the end of the list
        touch(projetos.list, MotionEvent.ACTION_MOVE, 100, 10);
        // The next page arrives while the finger is still down, before the UP below.
        awaitTexts(projetos.list, R.id.text, "App de Tarefas Android", "Clima & Mapas no Android");
        touch(projetos.list, MotionEvent.ACTION_UP, 100, 10);

        tap(projetos.list, 1);
        assertEquals("Clima & Mapas no Android", startedCourse(projetos));
    }

    @Test
    public void projetosAskForANextPageOnceTheFirstHasComeAndOnlyOnce() throws Exception {
        backend.maxLimit(1);
        Categories categories = Robolectric.buildActivity(Categories.class, new Intent().putExtra("isProjetos", true)).setup().get();
        tap(categories.list, 3); // Mobile
        ActivityController<Projetos> controller = Robolectric.buildActivity(Projetos.class, started(categories, Projetos.class));
        // Only create has run, so the list exists but the first page has not come.
        flick(controller.create().get().list); // before the first page has come
        Projetos projetos = controller.start().postCreate(null).resume().visible().get();
        await(() -> texts(projetos.list, R.id.text).contains("App de Tarefas Android"));

        flick(projetos.list);
        awaitTexts(projetos.list, R.id.text, "App de Tarefas Android", "Clima & Mapas no Android");
        settle();
        // One project per page and two pages: settle gives any further reply time to land, and the
        // count stays at two.
        assertEquals(2, projetos.adapter.getItemCount());
    }

    @Test
    public void theProjetosPageAsksForANextPageOnceTheFirstHasComeOnlyOnceAndKeepsTheFirst() throws Exception {
        backend.maxLimit(2); // the three projects come in two pages
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new talvito.schoolofnet.com.activities.fragments.Projetos()).commitNow();
        RecyclerView list = host.findViewById(R.id.list);
        flick(list); // before the first page has come
        // Waits for the adapter and at least one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        flick(list);
        settle();
        // 2 + 1: both pages, each added once.
        assertEquals(3, list.getAdapter().getItemCount());
        // All three laid-out rows carry different texts, so no project appears twice.
        assertEquals(3, new HashSet<>(texts(list, R.id.text)).size());
    }

    @Test
    public void projetoSearchNarrowsTheList() throws Exception {
        Projetos projetos = area("isProjetos", 3, Projetos.class);
        awaitTexts(projetos.list, R.id.text, "App de Tarefas Android", "Clima & Mapas no Android");
        // The lower-case keyword, with a space and an ampersand, still matches the title.
        search(projetos, "clima & mapas");
        awaitTexts(projetos.list, R.id.text, "Clima & Mapas no Android");
    }

    @Test
    public void planosShowTheAreaPlansSearchAndOpenAPlan() throws Exception {
        Planos planos = Robolectric.buildActivity(Planos.class).setup().get();
        // Opened with no extras, the list shows one plan before any category is tapped.
        awaitTexts(planos.list, R.id.text, "Back-end com Java");
        tap(planos.categoriesList, 1);
        awaitTexts(planos.list, R.id.text, "Desenvolvedor Web");
        // The one title row names the tapped category.
        assertEquals(Arrays.asList("Design"), texts(planos.list, R.id.title));

        search(planos, "java");
        awaitTexts(planos.list, R.id.text, "Back-end com Java");
        tap(planos.list, 1);
        started(planos, PlanDetail.class);
        // Planos also hands the plan over through PlanDetail's static field, read here after the
        // start.
        assertEquals("Back-end com Java", PlanDetail.plan.name);
    }

    @Test
    public void planDetailShowsTheUsersPercentageAndOpensTheTappedCourse() throws Exception {
        // Logs a watched video straight through the API, with the signed-in user's token in a JWT
        // Authorization header.
        HttpURLConnection post = (HttpURLConnection) new URL(backend.apiUrl() + "courses/2/log_contents/").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Authorization", "JWT " + token);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("course_content_id=121".getBytes("UTF-8")); // 1 of 3 videos watched to the end
        }
        // 201 Created confirms the log before any screen asks for progress.
        assertEquals(201, post.getResponseCode());

        Planos planos = Robolectric.buildActivity(Planos.class).setup().get();
        awaitTexts(planos.list, R.id.text, "Back-end com Java");
        tap(planos.list, 1);
        PlanDetail detail = Robolectric.buildActivity(PlanDetail.class, started(planos, PlanDetail.class)).setup().get();
        awaitTexts(detail.list, R.id.title, "Java Básico", "Java Avançado"); // the reading without a course is left out
        // Row 1 is Java Avançado, as the tap below shows.
        CircularProgressBar progress = detail.list.getChildAt(1).findViewById(R.id.progressBar);
        // 100 × 1 / 3 is 33.33…, and the bar holds exactly 33, so the fraction is dropped.
        assertEquals(33f, progress.getProgress(), 0f);

        tap(detail.list, 1);
        assertEquals("Java Avançado", startedCourse(detail));
    }

    @Test
    public void planDetailIsBuiltAgainFromItsIntentInANewProcess() throws Exception {
        Planos planos = Robolectric.buildActivity(Planos.class).setup().get();
        awaitTexts(planos.list, R.id.text, "Back-end com Java");
        tap(planos.list, 1);
        Intent intent = started(planos, PlanDetail.class);
        PlanDetail.plan = null; // the process was killed; the system keeps the intent

        // Only the intent is left, so the title and the course list are rebuilt from its extras.
        PlanDetail detail = Robolectric.buildActivity(PlanDetail.class, intent).setup().get();
        assertEquals("Back-end com Java", detail.title.getText().toString());
        awaitTexts(detail.list, R.id.title, "Java Básico", "Java Avançado");
    }

    @Test
    public void filterLevelAndTechnologyNarrowTheCourseRequest() throws Exception {
        ActivityController<Home2> home = Robolectric.buildActivity(Home2.class).setup();
        home.get().findViewById(R.id.filter).performClick();
        // Home2 is paused while Filter covers it, as the system would do.
        ActivityController<Filter> filter = Robolectric.buildActivity(Filter.class, started(home.get(), Filter.class)).setup();
        home.pause();

        filter.get().findViewById(R.id.todos).performClick();
        AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
        levels.getListView().performItemClick(null, 1, 1); // Básico
        shadowOf(Looper.getMainLooper()).idle(); // the buttons take clicks again
        filter.get().findViewById(R.id.technology).performClick();
        Technologies technologies = Robolectric.buildActivity(Technologies.class, started(filter.get(), Technologies.class)).setup().get();
        filter.pause();
        // The adapter is null until the technologies have loaded; await then returns the row
        // count.
        assertEquals(7, (int) await(() -> technologies.adapter == null ? null : technologies.adapter.getItemCount())); // Todos + 6
        assertEquals(Arrays.asList("Todos", "Java"), texts(technologies.list, R.id.text).subList(0, 2));
        tap(technologies.list, 1);
        // Choosing a technology closes the Technologies screen.
        assertTrue(technologies.isFinishing());
        filter.resume();
        // Once resumed, Filter shows the chosen technology.
        assertEquals("Java", filter.get().categoryName.getText().toString());

        filter.get().findViewById(R.id.filter).performClick();
        filter.pause();
        // Back on Home2, the filtered list shows only the course matching level Básico and
        // technology Java.
        home.resume();
        RecyclerView list = home.get().filteredList;
        awaitTexts(list, R.id.text, "Java Básico");
    }
}
