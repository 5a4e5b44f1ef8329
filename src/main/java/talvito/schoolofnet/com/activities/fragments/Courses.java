/*
 * Shows the courses stored by OfflineManager in a three-column grid and opens CourseDetail for a
 * tapped course. getData rebuilds the record list and adapter from local storage, and runs on view
 * creation, on resume and when the fragment becomes visible while resumed. Scrolling to the bottom
 * follows the next URL of the last server response and appends that page to records and the
 * adapter.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import io.realm.RealmList;

import java.util.ArrayList;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.CourseDetail;
import talvito.schoolofnet.com.adapters.CoursesAdapter;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.OfflineManager;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;

public class Courses extends Fragment {

    public static Courses newInstance(boolean isCoursesOffline) {
        return new Courses();
    }

    /**
     * Nothing in this class changes it from true, so each opened course carries the offline extra.
     */
    private boolean isCoursesOffline = true;
    @BindView(R.id.list)
    RecyclerView list;
    CoursesAdapter adapter;
    Course.GetCourseResponse serverResponse;
    ArrayList<Course> records;
    /**
     * The tapped position indexes records, and the chosen course travels to CourseDetail as JSON
     * produced by Gson.
     */
    RecyclerTouchListener touchListener = new RecyclerTouchListener(getActivity(), list, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, int position) {
            Intent intent = new Intent(getActivity(), CourseDetail.class);
            intent.putExtra("course", new Gson().toJson(records.get(position)));
            if(isCoursesOffline){
                intent.putExtra("offline", true);
            }
            getActivity().startActivity(intent);
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    });

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume brings in courses stored while the fragment was away.
        getData();

    }

    @Override
    public void onDestroy() {
        touchListener = null;
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads when the fragment is shown again while it is already resumed.
        if (isVisibleToUser && isResumed()) {
            getData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ponto, container, false);
        ButterKnife.bind(this, view);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.addOnItemTouchListener(touchListener);
        getData();

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!recyclerView.canScrollVertically(1)) {
                    // A page is fetched only when a previous response is held and its next URL is
                    // longer than five characters; otherwise reaching the bottom of the list does
                    // nothing.
                    if(serverResponse != null && serverResponse.next != null && serverResponse.next.length() > 5) {

                        Network.requestURL(serverResponse.next, null, Network.RequestType.GET, getActivity(), new ServerResponseClass() {
                            @Override
                            public void getJsonObject(JSONObject obj) {
                                serverResponse = new Course.GetCourseResponse(obj);
                                // The page is added to records here and posted to the main thread
                                // for adapter.update, since the adapter belongs to the UI.
                                records.addAll(serverResponse.data);
                                Log.d("records"," " + records.size());
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.update(serverResponse.data);
                                    }
                                });

                            }
                        });

                    }
                }
            }
        });

        getData();
        return view;
    }

    void getData() {
        // Each call starts a new records list and adapter from the stored courses, replacing the
        // previous ones, so pages appended while scrolling are dropped on the next call.
        records = new ArrayList<>();
        RealmList<Course> courses = OfflineManager.instance.getAllCourses();
        records.addAll(courses);

        adapter = new CoursesAdapter(getActivity(), records);
        list.setAdapter(adapter);
    }

}
