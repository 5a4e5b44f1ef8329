/*
 * Lists the project courses of one area in a three-column grid under a strip of five fixed areas,
 * and loads more pages as the grid reaches its end. setCategoriesList builds the areas, picks the
 * one that matches the "category" intent extra and asks for its first 36 courses. A tap on an area
 * or a keyword search asks again through getData, which replaces records, serverResponse and the
 * adapter. The scroll listener follows serverResponse.next and appends each page to records;
 * pageAsked keeps it to one request per page, and a reply for a list that has since been replaced
 * is dropped. A grid tap sends the course at that position in records to CourseDetail.
 */
package talvito.schoolofnet.com.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.CategoriesAdapter;
import talvito.schoolofnet.com.adapters.ProjetosAdapter;
import talvito.schoolofnet.com.models.Category;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

public class Projetos extends AppCompatActivity {
    @BindView(R.id.list) RecyclerView list;
    @BindView(R.id.title) TextView titleView;
    @BindView(R.id.header) RelativeLayout headerView;
    @BindView(R.id.searchLayout) LinearLayout searchLayout;
    @BindView(R.id.searchField) EditText searchField;
    @BindView(R.id.search_button) ImageButton searchButton;

    @BindView(R.id.categories) RecyclerView categoriesList;

    /**
     * Courses in grid order; a tap position indexes this list.
     */
    ArrayList<Course> records;
    /**
     * The latest page reply; its next link drives paging.
     */
    Course.GetCourseResponse serverResponse;
    // The response whose next page has been asked for, so that page is asked for once.
    Course.GetCourseResponse pageAsked;
    ProjetosAdapter adapter;
    CategoriesAdapter categoriesAdapter;
    Category session;
    ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projetos);
        ButterKnife.bind(this);

        // Must be created before setCoursesList, which adds it to the grid; a tap sends the course
        // at that position in records as JSON to CourseDetail.
        this.touchListener = new RecyclerTouchListener(this, list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent intent = new Intent(Projetos.this, CourseDetail.class);
                intent.putExtra("course", new Gson().toJson(Projetos.this.records.get(position)));
                startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        this.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Utilities.hideSoftKeyboard(Projetos.this);

                // A search sends only the keyword; getData adds course_type, so no session, limit
                // or offset goes with it.
                if ((actionId == EditorInfo.IME_ACTION_DONE)){
                    searchTapped(searchField);

                    RequestParams params = new RequestParams() {{
                        add("keyword", Projetos.this.searchField.getText().toString());
                    }};

                    getData(params);
                }

                // Returning false leaves the event unconsumed, so the editor's own handling still
                // runs.
                return false;
            }
        });
        // setCategoriesList builds the strip and also sends the first request.
        setCategoriesList();
        setCoursesList();
    }

    void setCoursesList(){
        this.list.setLayoutManager(new GridLayoutManager(this, 3));

        this.list.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the list can't scroll further down, once the first page
                // has come and unless that next page is already asked for
                if(!recyclerView.canScrollVertically(1) && Projetos.this.serverResponse != null && Projetos.this.serverResponse != Projetos.this.pageAsked && Projetos.this.serverResponse.next != null && Projetos.this.serverResponse.next.length() > 5){

                    // pageAsked is set before the request, so scroll events during it see
                    // serverResponse equal to pageAsked and don't ask again; asked is kept for the
                    // callback's check.
                    final Course.GetCourseResponse asked = Projetos.this.pageAsked = Projetos.this.serverResponse;
                    // The next link is requested as a full URL, with no extra params.
                    Network.requestURL(asked.next, null, Network.RequestType.GET, Projetos.this, new ServerResponseClass() {
                        @Override
                        public void getJsonObject(JSONObject response) {
                            // A page of a list that a category tap or a search has replaced since is
                            // dropped.
                            if (Projetos.this.serverResponse != asked) return;

                            // The new page becomes serverResponse and differs from pageAsked, so a
                            // later scroll to the end may ask for its next link. For example,
                            // asking for page A sets pageAsked=A; when page B arrives it sets
                            // serverResponse=B, and B.next can then be asked for.
                            Projetos.this.serverResponse = new Course.GetCourseResponse(response);
                            // Appends the page to records, the adapter's own list, so tap positions
                            // line up with the items shown.
                            Projetos.this.records.addAll(Projetos.this.serverResponse.data);

                            Log.d("records", " " + Projetos.this.records.size());

                            // The refresh is posted to the main looper so it runs on the UI
                            // thread, whichever thread delivers the reply.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Projetos.this.adapter.notifyDataSetChanged();
                                }
                            });

                        }
                    });
                }
            }
        });

        this.list.addOnItemTouchListener(this.touchListener);
    }

    void setCategoriesList(){
        this.categoriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.categoriesList.addOnItemTouchListener(new RecyclerTouchListener(this, this.categoriesList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes categories, which is the list the strip's adapter shows.
                Category category = Projetos.this.categories.get(position);

                Projetos.this.categoriesAdapter.selectedCategory = category;
                Projetos.this.categoriesAdapter.notifyDataSetChanged();

                // The tapped area becomes session, and its session value is sent with this
                // request.
                Projetos.this.session = category;

                RequestParams params = new RequestParams() {{
                    add("limit", "36");
                    add("offset", "0");
                }};

                params.put("session", Projetos.this.session.session);

                getData(params);


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // The five areas are built locally; each one's session field holds the value sent to the
        // server.
        this.categories = new ArrayList<>();

        Category programming = new Category();
        programming.id = "1";
        programming.icon = "";
        programming.name = "Programação";
        programming.session = "Programming";
        programming.backgroundColor = "#1F90D6";
        programming.drawableId = R.mipmap.programming;
        programming.slug = "";
        this.categories.add(programming);

        // Programming is the default; the area chosen on Categories replaces it below.
        this.session = programming;

        // The header takes the accent colour whatever area is chosen.
        this.headerView.setBackgroundColor(getResources().getColor(R.color.colorAccent));


        Category design = new Category();
        design.id = "2";
        design.icon = "";
        design.name = "Design";
        design.session = "Web_Design";
        design.backgroundColor = "#6AD270";
        design.drawableId = R.mipmap.web_design;
        design.slug = "";
        this.categories.add(design);


        Category games = new Category();
        games.id = "3";
        games.icon = "";
        games.name = "Games";
        games.session = "Game";
        games.backgroundColor = "#47474A";
        games.drawableId = R.mipmap.gamepad;
        games.slug = "";
        this.categories.add(games);


        Category mobile = new Category();
        mobile.id = "4";
        mobile.icon = "";
        mobile.name = "Mobile";
        mobile.session = "Mobile";
        mobile.backgroundColor = "#40CAB3";
        mobile.drawableId = R.mipmap.mobile;
        mobile.slug = "";
        this.categories.add(mobile);


        Category infra = new Category();
        infra.id = "5";
        infra.icon = "";
        infra.name = "Infraestrutura";
        infra.session = "Infra";
        infra.backgroundColor = "#CC9C19";
        infra.drawableId = R.mipmap.infra;
        infra.slug = "";
        this.categories.add(infra);

        // Gson returns null when the extra is absent, and Programming then stays. Otherwise the
        // area whose session equals the extra's session is chosen, and Programming is kept when
        // none matches.
        Category chosen = new Gson().fromJson(getIntent().getStringExtra("category"), Category.class);
        for (Category area : this.categories)
            if (chosen != null && area.session.equals(chosen.session)) this.session = area;

        categoriesAdapter = new CategoriesAdapter(this, this.categories);
        Projetos.this.categoriesList.setAdapter(this.categoriesAdapter);

        // Marks the chosen area in the strip once the adapter is attached.
        categoriesAdapter.selectedCategory = this.session;
        categoriesAdapter.notifyDataSetChanged();

        // The first page is 36 courses for the chosen area.
        RequestParams params = new RequestParams() {{
            add("limit", "36");
            add("offset", "0");
        }};

        params.put("session", this.session.session);

        getData(params);

    }

    void getData(RequestParams params){
        // Every request (first page, area tap or search) is limited to project courses.
        params.put("course_type", "Project");

        Network.request("courses", params, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject response) {

                // Replacing serverResponse makes any page still in flight fail its identity check
                // and be dropped; pageAsked still holds the old reply, so paging of the new list
                // can start.
                Projetos.this.serverResponse = new Course.GetCourseResponse(response);
                Projetos.this.records = Projetos.this.serverResponse.data;

                Log.d("records", " " + Projetos.this.records.size());

                // A fresh adapter over the new records is built for each reply.
                adapter = new ProjetosAdapter(Projetos.this, Projetos.this.records);

                list.setAdapter(adapter);

            }
        });
    }


    /**
     * Built in onCreate and added to the grid in setCoursesList.
     */
    RecyclerTouchListener touchListener;

    @OnClick(R.id.search_button)
    void searchTapped(View sender){
        Utilities.hideSoftKeyboard(this);

        if(this.searchLayout.getVisibility() == View.VISIBLE){
            this.searchLayout.setVisibility(View.GONE);
        } else {
            this.searchLayout.setVisibility(View.VISIBLE);
            this.searchField.requestFocus();
        }
    }
}
