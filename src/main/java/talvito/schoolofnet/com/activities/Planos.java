/*
 * Lists study plans for one category at a time in a three-column grid with a pinned header. A
 * horizontal strip of five fixed categories, and a keyword field shown by the search button, both
 * call getData, which requests study_plans and stores the reply as one section in records.
 * parseData flattens records into a header entry followed by one entry per plan, and
 * setAdapterValues puts a fresh adapter on the grid. categoriesAdapter.selectedCategory is the
 * shared state that decides which category names the next section.
 */
package talvito.schoolofnet.com.activities;

import android.content.Intent;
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
import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.BaseHeaderAdapter;
import talvito.schoolofnet.com.adapters.CategoriesAdapter;
import talvito.schoolofnet.com.models.Category;
import talvito.schoolofnet.com.models.PinnedHeaderEntity;
import talvito.schoolofnet.com.models.StudyPlan;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

public class Planos extends AppCompatActivity {
    /**
     * Starts empty, so an array reply that arrives before any object reply draws nothing.
     */
    ArrayList<MergedObject> records = new ArrayList<>();

    ArrayList<Category> categories;

    @BindView(R.id.search_button)
    ImageButton searchButton;

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.categories)
    RecyclerView categoriesList;

    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;

    @BindView(R.id.searchField)
    EditText searchField;

    /**
     * Rebuilt by every setAdapterValues call; the grid's click handler reads this field, so it
     * always sees the latest data.
     */
    private BaseHeaderAdapter<PinnedHeaderEntity<StudyPlan>> mAdapter;

    List<PinnedHeaderEntity<StudyPlan>> data;
    StudyPlan.GetStudyPlansResponse serverResponse;

    /**
     * The category whose session value goes into category requests; it starts as the first one,
     * Programação.
     */
    Category session;
    CategoriesAdapter categoriesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planos);
        ButterKnife.bind(this);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on any editor action, but only Done starts a search.
                Utilities.hideSoftKeyboard(Planos.this);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // searchTapped toggles the search row; its view argument is not used.
                    searchTapped(searchField);
                    // A search sends only the keyword, without limit, offset or session, and its
                    // section is still titled with the selected category.
                    RequestParams params = new RequestParams() {{
                        add("keyword", searchField.getText().toString());
                    }};
                    getData(params);
                }
                // Returning false leaves the default handling of the action in place.
                return false;
            }
        });
        // setCategoriesList must come first: it creates categoriesAdapter, which getData reads,
        // and makes the first request.
        setCategoriesList();
        setCoursesList();
    }

    void setCoursesList() {
        list.setLayoutManager(new GridLayoutManager(this, 3));

        OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View view, int position, int id) {

            }

            @Override
            public void onHeaderLongClick(View view, int position, int id) {

            }

            @Override
            public void onHeaderDoubleClick(View view, int position, int id) {

            }
        };
        // Entries of TYPE_HEADER are drawn pinned at the top while their section scrolls; the
        // header click callbacks do nothing.
        list.addItemDecoration(new PinnedHeaderItemDecoration.Builder(BaseHeaderAdapter.TYPE_HEADER)
                .setHeaderClickListener(headerClickListener)
                .create());

        list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 2 marks a plan box, so header taps fall through. The position counts
                // headers too: with data [header, A, B, C], position 2 is B.
                if (mAdapter.getItemViewType(position) == 2) {

                    StudyPlan plan = mAdapter.getData().get(position).getData();

                    // PlanDetail reads its plan from the "plan" extra, which the system keeps when
                    // it recreates the screen in a new process, and sets this static field from it.
                    PlanDetail.plan = plan;
                    startActivity(new Intent(Planos.this, PlanDetail.class).putExtra("plan", new Gson().toJson(plan)));
                }
            }
        });
    }

    void setCategoriesList() {
        categoriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoriesList.addOnItemTouchListener(new RecyclerTouchListener(this, categoriesList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A tap selects the category, redraws the strip so the highlight moves, and asks
                // for the first 36 plans of its session.
                Category cat = categories.get(position);
                categoriesAdapter.selectedCategory = cat;
                categoriesAdapter.notifyDataSetChanged();
                session = cat;

                // An anonymous RequestParams subclass adds the two paging values in its
                // initializer.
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
        // Five categories are built by hand; name is the label shown, and session is the value
        // sent as the session parameter.
        categories = new ArrayList<>();

        Category category = new Category();
        category.id = "1";
        category.icon = "";
        category.name = "Programação";
        category.session = "Programming";
        category.backgroundColor = "#1F90D6";
        category.drawableId = R.mipmap.programming;
        category.slug = "";
        categories.add(category);

        // The first category, Programação, is selected on first load.
        session = category;

        category = new Category();
        category.id = "2";
        category.icon = "";
        category.name = "Design";
        category.session = "Web_Design";
        category.backgroundColor = "#6AD270";
        category.drawableId = R.mipmap.web_design;
        category.slug = "";
        categories.add(category);

        category = new Category();
        category.id = "3";
        category.icon = "";
        category.name = "Games";
        category.session = "Game";
        category.backgroundColor = "#47474A";
        category.drawableId = R.mipmap.gamepad;
        category.slug = "";
        categories.add(category);

        category = new Category();
        category.id = "4";
        category.icon = "";
        category.name = "Mobile";
        category.session = "Mobile";
        category.backgroundColor = "#40CAB3";
        category.drawableId = R.mipmap.mobile;
        category.slug = "";
        categories.add(category);

        category = new Category();
        category.id = "5";
        category.icon = "";
        category.name = "Infraestrutura";
        category.session = "Infra";
        category.backgroundColor = "#CC9C19";
        category.drawableId = R.mipmap.infra;
        category.slug = "";
        categories.add(category);

        categoriesAdapter = new CategoriesAdapter(this, categories);

        categoriesList.setAdapter(categoriesAdapter);

        // Marks the first category selected, so the strip draws it highlighted and getData titles
        // the first section with it.
        categoriesAdapter.selectedCategory = session;
        categoriesAdapter.notifyDataSetChanged();

        RequestParams params = new RequestParams() {{
            add("limit", "36");
            add("offset", "0");
        }};
        params.put("session", session.session);
        // First load: 36 plans from offset 0 for the Programming session.
        getData(params);
    }

    /**
     * Each response replaces records with one section for the category selected when it was asked
     * for.
     */
    void getData(RequestParams params) {
        final Category selected = categoriesAdapter.selectedCategory;
        Network.request("study_plans", params, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject response) {
                serverResponse = new StudyPlan.GetStudyPlansResponse(response);
                records = new ArrayList<>();
                MergedObject section = new MergedObject();
                section.category = selected;
                // section.plans is the response's own list, so the removals below change
                // serverResponse.data too.
                section.plans = serverResponse.data;
                // Iterating a copy lets plans with no name be removed from the list itself while
                // looping, which a direct loop over that list would not allow.
                for (StudyPlan plan : new ArrayList<>(serverResponse.data)) {
                    if (plan.name == null) {
                        section.plans.remove(plan);
                    }
                }
                records.add(section);
                if (records.size() > 0) {
                    parseData();
                }
            }

            @Override
            public void getJSonArray(JSONArray response) {
                // An array reply keeps the previous records and redraws them unchanged.
                if (records.size() > 0) {
                    parseData();
                }
            }
        });
    }

    /**
     * One section: the category that titles it and the plans listed under it.
     */
    class MergedObject {
        Category category;
        ArrayList<StudyPlan> plans;
    }

    void parseData() {
        data = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            MergedObject object = records.get(i);
            // Header entries carry an empty StudyPlan; only their header name, the category name,
            // is displayed.
            StudyPlan plan = new StudyPlan();
            data.add(new PinnedHeaderEntity<StudyPlan>(plan, BaseHeaderAdapter.TYPE_HEADER, object.category.name));
            // For a section with 3 plans, data gets 4 entries: the header, then three type-2
            // entries, all tagged with the category name.
            for (int j = 0; j < object.plans.size(); j++) {
                data.add(new PinnedHeaderEntity<StudyPlan>(object.plans.get(j), 2, object.category.name));
            }
        }
        setAdapterValues(data);
    }

    void setAdapterValues(List<PinnedHeaderEntity<StudyPlan>> data) {
        // A new adapter is made each time, so every reply redraws the grid from scratch.
        mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<StudyPlan>>(data) {

            @Override
            protected void addItemTypes() {
                // Type 2 here must match the value the click handler and parseData use for plan
                // boxes.
                addItemType(TYPE_HEADER, R.layout.row_course_header);
                addItemType(2, R.layout.box);
            }

            @Override
            protected void convert(BaseViewHolder helper, PinnedHeaderEntity<StudyPlan> item) {
                switch (helper.getItemViewType()) {
                    case TYPE_HEADER:
                        helper.setText(R.id.title, item.getPinnedHeaderName());
                        break;

                    case 2:
                        StudyPlan plan = item.getData();

                        helper.setText(R.id.text, plan.name);


                        // Unlike PlanDetail, the icon comes from plan.icon; with "icon-css3" the
                        // image path ends in icons/white/css3.png.
                        String url = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + plan.icon.replace("icon-", "") + ".png";

                        ImageView imageView = (ImageView) helper.itemView.findViewById(R.id.image);
                        Picasso.with(Planos.this)
                                .load(Uri.parse(url))
                                .placeholder(R.drawable.html5)
                                .into(imageView);

                        // The tile background follows the plan's background_color, turned into a
                        // color by Utilities.colorFor.
                        helper.setBackgroundColor(R.id.background, Utilities.colorFor(plan.background_color));
                        break;
                }
            }
        };
        list.setAdapter(mAdapter);
    }

    /**
     * Bound to the search button; it is also called from the editor action, where the view is
     * ignored.
     */
    @OnClick(R.id.search_button)
    void searchTapped(View view) {
        Utilities.hideSoftKeyboard(this);
        // Toggles the search row; focus moves to the field only when the row opens.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchField.requestFocus();
        }
    }
}
