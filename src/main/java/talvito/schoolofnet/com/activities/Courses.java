/*
 * Shows the courses of one session, decoded from the "category" intent extra, as a three-column
 * grid split by pinned category headers, with a horizontal category strip above it and a search
 * bar that can be shown or hidden. onCreate sets up the category strip first, then the grid, then
 * asks getData for the first 36 courses. getData must run after setCategoriesList because it reads
 * categoriesAdapter.selectedCategory to choose between the "courses" endpoint and a per-category
 * endpoint. Each response rebuilds records, a list of category-and-courses pairs, which parseData
 * flattens into header and course rows for setAdapterValues to show.
 */
package talvito.schoolofnet.com.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.BaseHeaderAdapter;
import talvito.schoolofnet.com.adapters.CategoriesAdapter;
import talvito.schoolofnet.com.models.Category;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.PinnedHeaderEntity;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

public class Courses extends AppCompatActivity {

    @BindView(R.id.title) TextView titleView;
    @BindView(R.id.header) RelativeLayout headerView;
    @BindView(R.id.list) RecyclerView list;
    @BindView(R.id.searchLayout) LinearLayout searchLayout;
    @BindView(R.id.searchField) EditText searchField;
    @BindView(R.id.search_button) ImageButton searchButton;
    @BindView(R.id.categories) RecyclerView categoriesList;
    /**
     * One entry per category group in the latest response. Each response replaces the whole list
     * rather than adding to it, and touchListener reads entries by position.
     */
    ArrayList<MergedObject> records = new ArrayList<MergedObject>();
    private BaseHeaderAdapter<PinnedHeaderEntity<Course>> mAdapter;
    CategoriesAdapter categoriesAdapter;
    /**
     * When true, detail screens receive an "offline" extra, and onCreate skips the search,
     * category and grid setup and calls getData directly.
     */
    private boolean isCoursesOffline = false;
    Category session;
    Course.GetCourseResponse serverResponse;

    RecyclerTouchListener touchListener = null;

    ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_courses);

        ButterKnife.bind(this);

        // The caller passes the session as a Gson JSON string under "category". Its
        // backgroundColor must be a string that Color.parseColor accepts, such as "#RRGGBB", or
        // parseColor throws.
        session = new Gson().fromJson(getIntent().getStringExtra("category"), Category.class);

        headerView.setBackgroundColor(Color.parseColor(session.backgroundColor));
        titleView.setText(session.name);

        // Opens CourseDetail with the Gson JSON of the records entry at the tapped position, so
        // here the position indexes records, not the flattened grid rows.
        touchListener = new RecyclerTouchListener(this, list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent(Courses.this, CourseDetail.class);
                i.putExtra("course", new Gson().toJson(records.get(position)));
                if (isCoursesOffline)
                    i.putExtra("offline", true);

                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });

        if (isCoursesOffline) {
            getData(null);
        } else {

            // The keyboard is hidden on every editor action. Only Done runs a search: it first
            // toggles the search bar through searchTapped, then requests courses matching the
            // typed keyword. Returning false lets the field's default action handling continue.
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    Utilities.hideSoftKeyboard(Courses.this);

                    if (i == EditorInfo.IME_ACTION_DONE) {
                        searchTapped(searchField);

                        RequestParams params = new RequestParams() {{
                            add("keyword", searchField.getText().toString());
                        }};
                        getData(params);
                    }
                    return false;
                }
            });

            // Order matters: setCategoriesList creates categoriesAdapter, which getData below
            // reads to pick its endpoint.
            setCategoriesList();
            setCoursesList();

            getData(new RequestParams() {{
                add("limit", "36");
                add("offset", "0");
            }});
        }
    }

    void setCoursesList() {
        list.setLayoutManager(new GridLayoutManager(this, 3));

        OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, int headerId) {
            }

            @Override
            public void onHeaderLongClick(View header, int position, int headerId) {
            }

            @Override
            public void onHeaderDoubleClick(View header, int position, int headerId) {
            }
        };

        // Rows of type TYPE_HEADER stay pinned to the top while their section scrolls; the header
        // click callbacks above do nothing.
        list.addItemDecoration(new PinnedHeaderItemDecoration.Builder(BaseHeaderAdapter.TYPE_HEADER)
                .setHeaderClickListener(headerClickListener)
                .create());

        list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 2 marks course rows, and taps on header rows do nothing. This reads the
                // Course from the flattened adapter data, so the position matches the grid.
                if (mAdapter.getItemViewType(position) == 2) {
                    Course item = mAdapter.getData().get(position).getData();
                    Intent i = new Intent(Courses.this, CourseDetail.class);
                    i.putExtra("course", new Gson().toJson(item));
                    if (isCoursesOffline)
                        i.putExtra("offline", true);

                    startActivity(i);
                }
            }
        });
    }

    void setCategoriesList() {
        categoriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoriesList.addOnItemTouchListener(new RecyclerTouchListener(this, categoriesList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions line up with categories because the adapter on screen is built from
                // this same list, with the "Últimos" entry at index 0.
                Category category = categories.get(position);
                // The tapped category becomes the adapter's selection and the strip is redrawn;
                // getData then reads that selection to choose the endpoint for the reloaded first
                // page.
                categoriesAdapter.selectedCategory = category;
                categoriesAdapter.notifyDataSetChanged();

                RequestParams params = new RequestParams() {{
                    add("limit", "36");
                    add("offset", "0");
                }};
                params.put("session", session.session);

                getData(params);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The entry with id "0" sends getData to the general "courses" endpoint, ordered newest
        // first, and parseData gives its group no header row.
        Category allCategory = new Category();
        allCategory.id = "0";
        allCategory.icon = "";
        allCategory.name = "Últimos";
        allCategory.slug = "";

        categories = new ArrayList<Category>() {{add(allCategory);}};
        // Placeholder adapter with no list, so getData can read selectedCategory before the
        // categories request answers; it is replaced once the list arrives.
        categoriesAdapter = new CategoriesAdapter(this, null);

        RequestParams params = new RequestParams();
        params.put("session", session.session);

        // The categories of this session are appended after the "Últimos" entry. A JSONException
        // stops the loop but keeps the rows already added, and the strip is still shown and
        // scrolled back to its start.
        Network.request("categories", params, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject jsonObject) {
            }

            @Override
            public void getJSonArray(JSONArray jsonArray) {
                try {
                    for (int row = 0; row < jsonArray.length(); row++) {
                        categories.add(new Category(jsonArray.getJSONObject(row)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                categoriesAdapter = new CategoriesAdapter(Courses.this, categories);
                categoriesList.setAdapter(categoriesAdapter);
                categoriesList.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the touch listener, whose anonymous callback holds this activity.
        touchListener = null;

        super.onDestroy();
    }

    /**
     * For the "0" entry, the URL is "courses" and this session plus order "-created_at" are
     * written into params. Any other id uses "categories/<id>/courses" with params unchanged.
     * Because params is changed in place, each caller passes a new object.
     */
    void getData(RequestParams params) {
        String url;

        if (categoriesAdapter.selectedCategory.id.equals("0")) {
            url = "courses";
            params.put("session", session.session);
            params.put("order", "-created_at");
        }
        else {
            url = "categories/" + categoriesAdapter.selectedCategory.id + "/courses";
        }

        Network.request(url, params, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject jsonObject) {
                // An object response is one page of courses; it becomes a single group under the
                // selected category.
                records = new ArrayList<>();
                serverResponse = new Course.GetCourseResponse(jsonObject);

                MergedObject object = new MergedObject();
                object.category = categoriesAdapter.selectedCategory;
                object.courses = serverResponse.data;
                records.add(object);

                parseData();
            }

            @Override
            public void getJSonArray(JSONArray jsonArray) {
                // An array response holds categories, each with a "courses" array, and each
                // becomes one group. A row that fails to parse is skipped and the others are kept.
                records = new ArrayList<>();

                for (int row = 0; row < jsonArray.length(); row++) {
                    try {
                        MergedObject object = new MergedObject();

                        // Category
                        JSONObject categoryJson = jsonArray.getJSONObject(row);
                        object.category = new Category(categoryJson);

                        // Courses
                        JSONArray coursesJson = categoryJson.getJSONArray("courses");

                        object.courses = new ArrayList<Course>();

                        for (int courseRow = 0; courseRow < coursesJson.length(); courseRow++) {
                            object.courses.add(new Course(coursesJson.getJSONObject(courseRow)));
                        }

                        records.add(object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // If the array is empty or no row parses, records ends up empty while the grid
                // keeps showing its previous rows.
                if (records.size() > 0) {
                    parseData();
                }
            }
        });
    }

    List<PinnedHeaderEntity<Course>> data;
    /**
     * Flattens records into grid rows: a header row named after each group's category, then one
     * type 2 row per course. A group "Android" with two courses yields three rows, the header and
     * two course rows; the header row holds an empty Course.
     */
    void parseData() {
        data = new ArrayList<>();

        for(int row = 0; row < records.size(); row++) {
            MergedObject object = records.get(row);

            // the "0" category gets no pinned header row
            if (!object.category.id.equals("0")) {
                data.add(new PinnedHeaderEntity(new Course(), BaseHeaderAdapter.TYPE_HEADER, object.category.name));
            }
            for(int courseRow = 0; courseRow < object.courses.size(); courseRow++) {
                data.add(new PinnedHeaderEntity(object.courses.get(courseRow), 2, object.category.name));
            }
        }

        setAdapterValues(data);
    }

    /**
     * Runs from the search button and also after a Done search, so submitting a search closes the
     * bar it was typed in.
     */
    @OnClick(R.id.search_button)
    void searchTapped(View view) {
        Utilities.hideSoftKeyboard(this);

        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
        }
        else {
            searchLayout.setVisibility(View.VISIBLE);
            searchField.requestFocus();
        }
    }

    class MergedObject {
        Category category;
        ArrayList<Course> courses;
    }

    void setAdapterValues(List<PinnedHeaderEntity<Course>> data) {
        // A new adapter is built and set on every call, replacing the previous one. TYPE_HEADER
        // rows use row_course_header and show the section name; type 2 rows use the box layout for
        // one course.
        this.mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Course>>(data) {
            @Override
            protected void addItemTypes() {
                addItemType(TYPE_HEADER, R.layout.row_course_header);
                addItemType(2, R.layout.box);
            }

            @Override
            protected void convert(BaseViewHolder helper, PinnedHeaderEntity<Course> item) {
                switch (helper.getItemViewType()) {
                    case TYPE_HEADER: {
                        // header view holder
                        helper.setText(R.id.title, item.getPinnedHeaderName());
                        break;
                    }
                    case 2: {
                        // data view holder
                        final Course entity = item.getData();

                        helper.setText(R.id.text, entity.name);

                        // The icon URL is the "assets.url" system property (or the default base),
                        // then "icons/white/", then the icon name with "icon-" removed, then
                        // ".png". For example, "icon-android" gives ".../icons/white/android.png".
                        // entity.icon must not be null.
                        String url = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + entity.icon.replace("icon-", "") + ".png";

                        ImageView imageView = (ImageView) helper.itemView.findViewById(R.id.image);
                        Picasso.with(Courses.this).load(Uri.parse(url)).placeholder(R.drawable.html5).into(imageView);

                        helper.setBackgroundColor(R.id.background, Utilities.colorFor(entity.background_color));

                        break;
                    }
                }
            }
        };

        list.setAdapter(mAdapter);
    }
}
