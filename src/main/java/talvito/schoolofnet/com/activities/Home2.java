/*
 * Activity that wires ten menu views to one click handler, shows the user's course progress in a
 * vertical list and, after a course filter, a three-column grid of matching courses. Data comes
 * from Network GET requests whose callbacks replace the backing list and set a new adapter.
 * Screens talk through static fields: Filter.filterType is set to COURSE before Filter opens, then
 * checked and reset to NONE in onResume, which also shows the one-time deletion notice. Tapping an
 * item in either list opens CourseDetail with the course as JSON.
 */
package talvito.schoolofnet.com.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.CoursesAdapter;
import talvito.schoolofnet.com.adapters.HomeProgressAdapter;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.CourseProgress;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * The home screen: the user's course progress, and the way into every section of the app. After
 * Filter closes, the courses matching its choices are listed.
 */
public class Home2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set when a screen deleted downloaded videos; the next time Home2 shows, it says so.
     */
    public static boolean shouldShowDelete = false;

    RecyclerView progressList;
    RecyclerView filteredList;
    /**
     * Each response replaces these lists rather than filling them; the touch listeners read the
     * field at tap time, so a position maps into the list last loaded.
     */
    ArrayList<CourseProgress> progress = new ArrayList<>();
    ArrayList<Course> filteredCourses = new ArrayList<>();

    /**
     * Each id must be present in activity_home2, because onCreate attaches the click listener
     * straight to each found view.
     */
    private static final int[] MENU = {R.id.courses, R.id.pontos, R.id.projetos, R.id.planos, R.id.podcasts,
            R.id.support, R.id.filter, R.id.offlineCourses, R.id.offlinePontos, R.id.logout};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);

        for (int id : MENU) {
            findViewById(id).setOnClickListener(this);
        }

        progressList = (RecyclerView) findViewById(R.id.list);
        progressList.setLayoutManager(new LinearLayoutManager(this));
        progressList.addOnItemTouchListener(new RecyclerTouchListener(this, progressList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The list is swapped together with its adapter, so a tapped position indexes the
                // same data the adapter shows.
                openCourse(progress.get(position).course);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        filteredList = (RecyclerView) findViewById(R.id.filtered);
        filteredList.setLayoutManager(new GridLayoutManager(this, 3));
        filteredList.addOnItemTouchListener(new RecyclerTouchListener(this, filteredList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                openCourse(filteredCourses.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldShowDelete) {
            // Cleared before the toast, so the notice shows once per deletion and not on every
            // resume.
            shouldShowDelete = false;
            Toast.makeText(this, "Os vídeos foram excluídos.", Toast.LENGTH_LONG).show();
        }

        // Only a trip to Filter started from this screen sets COURSE; resetting it at once keeps
        // later resumes from fetching the filtered courses again.
        if (Filter.filterType == Filter.FilterType.COURSE) {
            Filter.filterType = Filter.FilterType.NONE;
            getFilteredCourses();
        }

        // Progress is fetched again on every resume, so changes made on other screens show when
        // the user comes back.
        getProgress();
    }

    /**
     * The progress list; a token the server refuses ends the session here (see Network).
     */
    void getProgress() {
        Network.request("progress", null, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject object) {
                CourseProgress.GetCourseProgressResponse response = new CourseProgress.GetCourseProgressResponse(object);
                // A response without data becomes an empty list, so the adapter and the tap
                // handler never get null.
                progress = response.data != null ? response.data : new ArrayList<CourseProgress>();
                progressList.setAdapter(new HomeProgressAdapter(Home2.this, progress));
            }
        });
    }

    void getFilteredCourses() {
        // Filter.params is sent as the request parameters, so the query carries the choices last
        // stored there.
        Network.request("courses", Filter.params, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject object) {
                Course.GetCourseResponse response = new Course.GetCourseResponse(object);
                filteredCourses = response.data != null ? response.data : new ArrayList<Course>();
                filteredList.setAdapter(new CoursesAdapter(Home2.this, filteredCourses));
                // The grid is made visible here, only once filtered results have arrived.
                filteredList.setVisibility(View.VISIBLE);
            }
        });
    }

    void openCourse(Course course) {
        Intent intent = new Intent(this, CourseDetail.class);
        // The course goes as a Gson JSON string under the key "course", so CourseDetail has to
        // read it back under the same key.
        intent.putExtra("course", new Gson().toJson(course));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.courses:
                Utilities.startActivity(this, Categories.class);
                break;
            case R.id.pontos:
                // The Categories screen also serves pontos and projetos, told apart by a boolean
                // extra.
                startActivity(new Intent(this, Categories.class).putExtra("isPonto", true));
                break;
            case R.id.projetos:
                startActivity(new Intent(this, Categories.class).putExtra("isProjetos", true));
                break;
            case R.id.planos:
                Utilities.startActivity(this, Planos.class);
                break;
            case R.id.podcasts:
                Utilities.startActivity(this, EpisodesPodcast.class);
                break;
            case R.id.support:
                Utilities.startActivity(this, Support.class);
                break;
            case R.id.filter:
                // Set before Filter starts, so that onResume here, on return, knows courses were
                // filtered and fetches them.
                Filter.filterType = Filter.FilterType.COURSE;
                Utilities.startActivity(this, Filter.class);
                break;
            case R.id.offlineCourses:
                Utilities.startActivity(this, OfflineCourse.class);
                break;
            case R.id.offlinePontos:
                Utilities.startActivity(this, OfflinePonto.class);
                break;
            case R.id.logout:
                Utilities.logout(this);
                break;
        }
    }
}
