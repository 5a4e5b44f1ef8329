/*
 * Lists project courses fetched from the server, with a keyword search and page-by-page loading as
 * the user scrolls to the bottom. getData asks the "project_courses" endpoint, keeps the response
 * in serverResponse and replaces records and the adapter with its data. The scroll listener then
 * follows serverResponse.next to append later pages to that same records list. A search runs
 * getData with only a keyword, which starts a new list and makes any page still loading stale.
 * Tapping a row sends that course as JSON to CourseDetail.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.CourseDetail;
import talvito.schoolofnet.com.adapters.ProjetosAdapter;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

public class Projetos extends Fragment {
    /**
     * Shared by the adapter, the tap handler and the page loader; replaced by getData and grown by
     * each next page.
     */
    ArrayList<Course> records;
    ProjetosAdapter adapter;
    RecyclerView list;
    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;
    @BindView(R.id.searchField)
    EditText searchField;
    /**
     * Latest response received; its next link is where the following page is loaded from.
     */
    Course.GetCourseResponse serverResponse;
    // The response whose next page has been asked for, so that page is asked for once.
    Course.GetCourseResponse pageAsked;
    RecyclerTouchListener touchListener = new RecyclerTouchListener(getActivity(),
            list, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, final int position) {
            Intent intent = new Intent(getActivity(), CourseDetail.class);
            intent.putExtra("course", new Gson().toJson(records.get(position)));
            getActivity().startActivity(intent);
        }

        @Override
        public void onLongClick(View view, int position) {
        }
    });
    /**
     * Stays null unless the host implements OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener mListener;

    public Projetos() {
    }

    public static Projetos newInstance() {
        return new Projetos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projetos, container, false);
        // list is looked up directly rather than bound, and must be set before the layout manager
        // and listeners below are added to it.
        list = (RecyclerView) view.findViewById(R.id.list);
        ButterKnife.bind(this, view);


        searchField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            // Any editor action hides the keyboard, but only the done action searches. Returning
            // false leaves the action to the default handling as well.
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                Utilities.hideSoftKeyboard(getActivity());
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Flips the search bar's visibility and hides the keyboard again before the
                    // keyword request goes out.
                    searchTapped(searchField);
                    // The search sends only the keyword, with no limit or offset.
                    RequestParams requestParams = new RequestParams() {{
                        add("keyword", searchField.getText().toString());
                    }};
                    getData(requestParams);
                }
                return false;
            }
        });

        list.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // First page: 36 courses asked for from offset 0.
        RequestParams requestParams = new RequestParams() {{
            add("limit", "36");
            add("offset", "0");
        }};
        getData(requestParams);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down,
                // including when all rows already fit on screen; this runs on every scroll state
                // change.
                if (!recyclerView.canScrollVertically(1)) {
                    // Waits for a first response and asks for each next page once; a next link of
                    // five characters or fewer is treated as no further page.
                    if (serverResponse != null && serverResponse != pageAsked && serverResponse.next != null && serverResponse.next.length() > 5) {
                        // Marks the page as asked before sending. With serverResponse R1 and
                        // pageAsked null at the bottom, R1.next is requested and pageAsked becomes
                        // R1. A second bottom event while it loads sees serverResponse equal to
                        // pageAsked and does nothing. Once page R2 arrives, the next bottom event
                        // asks for R2.next.
                        final Course.GetCourseResponse asked = pageAsked = serverResponse;
                        // The next link is used as a full URL with no extra parameters.
                        Network.requestURL(asked.next, null, Network.RequestType.GET, getActivity(),
                                new ServerResponseClass() {
                                    @Override
                                    public void getJsonObject(JSONObject object) {
                                        // A page of a list that a search has replaced since is
                                        // dropped.
                                        if (serverResponse != asked) return;
                                        serverResponse = new Course.GetCourseResponse(object);
                                        // Appends the page to records, the adapter's own list, so
                                        // tap positions line up with the items shown.
                                        records.addAll(serverResponse.data);
                                        Log.d("records", " " + records.size());
                                        // The callback thread is not assumed to be the main one,
                                        // so the adapter is told of the change on the main looper.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                });
                    }
                }
            }
        });
        list.addOnItemTouchListener(touchListener);
        return view;
    }

    /**
     * Every call replaces serverResponse, records and the adapter, so a search result never mixes
     * with earlier pages, and paging restarts from the new response's next link.
     */
    void getData(RequestParams requestParams) {
        Network.request("project_courses", requestParams, Network.RequestType.GET, getActivity(),
                new ServerResponseClass() {
                    @Override
                    public void getJsonObject(JSONObject object) {
                        serverResponse = new Course.GetCourseResponse(object);
                        records = serverResponse.data;
                        Log.d("records", " " + records.size());
                        adapter = new ProjetosAdapter(getActivity(), records);
                        list.setAdapter(adapter);
                    }
                });
    }

    @OnClick(R.id.search_button)
    void searchTapped(View view) {
        Utilities.hideSoftKeyboard(getActivity());
        // Toggles the search bar; showing it also moves focus to the field.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchField.requestFocus();
        }
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener host is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroy() {
        touchListener = null;
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment no longer calls its former host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
