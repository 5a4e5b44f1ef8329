/*
 * Shows the "direto ao ponto" items of one area as a three-column grid split into sections with
 * pinned headers, under a horizontal strip of categories. onCreate reads the area from the
 * "category" intent extra, builds the strip and the grid, then asks for the first page; a category
 * tap or a keyword search asks again. getData picks the endpoint from the strip's selected
 * category and turns either reply shape into records, one MergedObject per section. parseData
 * flattens records into header and item rows, and setAdapterValues swaps in a new adapter built
 * from them. The grid's item listener sends a type-2 row's Ponto as JSON to PontoDetail.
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
import talvito.schoolofnet.com.models.PinnedHeaderEntity;
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * State lives in fields that the network callbacks share: each reply replaces records, and
 * mAdapter is rebuilt from them.
 */
public class Pontos extends AppCompatActivity {
    @BindView(R.id.title) TextView titleView;
    @BindView(R.id.list) RecyclerView list;
    @BindView(R.id.searchLayout) LinearLayout searchLayout;
    @BindView(R.id.searchField) EditText searchField;
    @BindView(R.id.search_button) ImageButton searchButton;
    @BindView(R.id.header) RelativeLayout headerView;
    @BindView(R.id.categories) RecyclerView categoriesList;
    /**
     * The area read from the intent; its session value goes with category and first-page requests,
     * and its backgroundColor tints the header.
     */
    Category session;

    /**
     * Flat rows built by parseData, in section order: header rows and type-2 item rows.
     */
    List<PinnedHeaderEntity<Ponto>> data;

    /**
     * One entry per section from the latest reply; each reply replaces the whole list.
     */
    ArrayList<MergedObject> records = new ArrayList<>();
    CategoriesAdapter categoriesAdapter;
    /**
     * Strip contents: position 0 is the local Últimos entry, and server categories are appended
     * after it.
     */
    ArrayList<Category> categories;

    private BaseHeaderAdapter<PinnedHeaderEntity<Ponto>> mAdapter;

    /**
     * The latest object-shaped reply; its data becomes the courses of the single section.
     */
    Ponto.GetPontoResponse serverResponse;

    /**
     * When true, the detail intents carry "offline"=true and onCreate returns before search and
     * list setup.
     */
    private boolean isPontosOffline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pontos);
        ButterKnife.bind(this);



        // The caller must pass the area as JSON under "category", because the next lines
        // dereference it.
        this.session = new Gson().fromJson(getIntent().getStringExtra("category"), Category.class);

        // Color.parseColor takes a form such as "#1F90D6" and throws IllegalArgumentException for
        // a string it can't parse.
        headerView.setBackgroundColor(Color.parseColor(this.session.backgroundColor));

        this.titleView.setText(this.session.name);

        // On a tap, sends the MergedObject at that position in records as JSON to CourseDetail,
        // adding "offline"=true in offline mode; onDestroy drops the reference.
        this.touchListener = new RecyclerTouchListener(this, list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent intent = new Intent(Pontos.this, CourseDetail.class);

                intent.putExtra("course", new Gson().toJson(Pontos.this.records.get(position)));

                if (isPontosOffline) {
                    intent.putExtra("offline", true);
                }

                startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        // Offline mode stops here, so the search field, the strip and the grid listeners are not
        // set up.
        if(isPontosOffline){
            getData(null);
            return;
        }


        this.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard is hidden on every editor action, not only on Done.
                Utilities.hideSoftKeyboard(Pontos.this);

                if ((actionId == EditorInfo.IME_ACTION_DONE)){
                    // The search bar is open while typing, so this call toggles it shut.
                    searchTapped(searchField);

                    // A search sends only the keyword, without limit or offset; getData adds
                    // session and order when Últimos is selected.
                    RequestParams params = new RequestParams() {{
                        add("keyword", Pontos.this.searchField.getText().toString());
                    }};

                    getData(params);
                }

                // Returning false leaves the event unconsumed, so the editor's own handling still
                // runs.
                return false;
            }
        });


        // The strip is set up first because getData reads categoriesAdapter.selectedCategory.
        setCategoriesList();
        setPontosList();

        // The first page is 36 rows from offset 0.
        RequestParams params = new RequestParams() {{
            add("limit", "36");
            add("offset", "0");
        }};

        getData(params);
    }

    void setPontosList(){
        // Header rows and item rows share this three-column grid.
        this.list.setLayoutManager(new GridLayoutManager(this, 3));

        OnHeaderClickListener headerClickListener = new OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, int headerPosition) { }

            @Override
            public void onHeaderLongClick(View header, int position, int headerPosition) { }

            @Override
            public void onHeaderDoubleClick(View header, int position, int headerPosition) { }
        };

        // Rows of view type TYPE_HEADER stay pinned at the top while their section scrolls; the
        // header callbacks do nothing.
        list.addItemDecoration(new PinnedHeaderItemDecoration.Builder(BaseHeaderAdapter.TYPE_HEADER).setHeaderClickListener(headerClickListener).create());

        list.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        this.list.addOnItemTouchListener(new OnItemClickListener() {
            // Only item rows (view type 2) open PontoDetail, since header rows carry a blank
            // Ponto; the position indexes mAdapter's rows, headers included.
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

                // 2 is the child item type
                if (Pontos.this.mAdapter.getItemViewType(position) == 2) {

                    Ponto pontoObject = Pontos.this.mAdapter.getData().get(position).getData();

                    Intent intent = new Intent(Pontos.this, PontoDetail.class);

                    intent.putExtra("ponto", new Gson().toJson(pontoObject));

                    if (isPontosOffline) {
                        intent.putExtra("offline", true);
                    }

                    startActivity(intent);
                }


            }
        });
    }

    void setCategoriesList(){
        // The strip scrolls horizontally, left to right.
        this.categoriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A tap marks the category selected, redraws the strip and reloads 36 rows from offset 0;
        // the session sent is the intent's area, not the tapped category.
        this.categoriesList.addOnItemTouchListener(new RecyclerTouchListener(this, this.categoriesList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                Category category = Pontos.this.categories.get(position);

                Pontos.this.categoriesAdapter.selectedCategory = category;
                Pontos.this.categoriesAdapter.notifyDataSetChanged();



                RequestParams params = new RequestParams() {{
                    add("limit", "36");
                    add("offset", "0");
                }};

                params.put("session", Pontos.this.session.session);

                getData(params);


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // A local pseudo-category kept at position 0; its id "0" makes getData use the channel
        // feed instead of a category endpoint.
        Category latest = new Category();
        latest.id = "0";
        latest.icon = "";
        latest.name = "Últimos";
        latest.slug = "";

        this.categories = new ArrayList<Category>() {{
            add(latest);
        }};

        // A placeholder with no list, so categoriesAdapter is set before the categories reply
        // arrives; it is not attached to the strip.
        categoriesAdapter = new CategoriesAdapter(this, null);

        RequestParams params = new RequestParams();

        // Asks for the categories of this area that have the direto_ao_ponto course type.
        params.put("session", session.session);
        params.put("course_type", "direto_ao_ponto");

        Network.request("categories", params, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJSonArray(JSONArray response) {

                try {
                    // A JSONException ends the loop, and the categories parsed up to then are
                    // kept.
                    for (int i = 0; i < response.length(); i++) {

                        Pontos.this.categories.add(new Category(response.getJSONObject(i)));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter over the filled list replaces the placeholder and is attached, and
                // the strip scrolls back to Últimos.
                Pontos.this.categoriesAdapter = new CategoriesAdapter(Pontos.this, Pontos.this.categories);
                Pontos.this.categoriesList.setAdapter(Pontos.this.categoriesAdapter);
                Pontos.this.categoriesList.scrollToPosition(0);

            }

            @Override
            public void getJsonObject(JSONObject response) {

            }
        });
    }

    @Override
    public void onDestroy(){
        // Clears the click listener reference before the activity is torn down.
        touchListener = null;
        super.onDestroy();
    }



    /**
     * Picks the endpoint from the selected category. Id "0" (Últimos) asks for channel 1's
     * contents and adds session and order "-created_at" to params. Any other id asks for
     * categories/<id>/direto_ao_ponto with params as given, so id "7" gives
     * "categories/7/direto_ao_ponto".
     */
    void getData(RequestParams params){
        String url;
        if(this.categoriesAdapter.selectedCategory.id.equals("0")){
            url = "channels/1/contents";
            params.put("session", this.session.session);
            params.put("order", "-created_at");
        } else {
            url = "categories/" + this.categoriesAdapter.selectedCategory.id + "/direto_ao_ponto";
        }

        Network.request(url, params, Network.RequestType.GET, this, new ServerResponseClass() {
            @Override
            public void getJSonArray(final JSONArray response) {

                // An array reply holds one object per section: the category's fields plus a
                // contents array of items.
                Pontos.this.records = new ArrayList<>();

                for (int i = 0; i < response.length(); i++) {

                    try {
                        // An element whose JSON fails is skipped, and the other elements still
                        // become sections.
                        MergedObject record = new MergedObject();

                        JSONObject object = response.getJSONObject(i);

                        record.category = new Category(object);
                        JSONArray contents = object.getJSONArray("contents");

                        record.courses = new ArrayList<Ponto>();

                        for (int j = 0; j < contents.length(); j++) {
                            record.courses.add(new Ponto(contents.getJSONObject(j)));
                        }

                        Pontos.this.records.add(record);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Pontos.this.parseData();

            }

            @Override
            public void getJsonObject(JSONObject response) {

                // An object reply becomes a single section under the selected category.
                Pontos.this.records = new ArrayList<>();

                Pontos.this.serverResponse = new Ponto.GetPontoResponse(response);


                MergedObject record = new MergedObject();

                record.category = Pontos.this.categoriesAdapter.selectedCategory;

                record.courses = Pontos.this.serverResponse.data;

                Pontos.this.records.add(record);

                if(Pontos.this.records.size() > 0){
                    Pontos.this.parseData();
                }
            }
        });
    }

    /**
     * Flattens records into rows. Each section except Últimos (id "0") gets a TYPE_HEADER row with
     * a blank Ponto and the category name, then one type-2 row per item. For example, Últimos with
     * 2 items followed by a section of id "7" with 3 items gives 0+2 + 1+3 = 6 rows.
     */
    void parseData(){
        data = new ArrayList<>();
        for(int i = 0; i < records.size(); i++){
            MergedObject record = records.get(i);

            if(!record.category.id.equals("0")) {

                Ponto ponto = new Ponto();
                data.add(
                        new PinnedHeaderEntity<>(ponto, BaseHeaderAdapter.TYPE_HEADER, record.category.name)
                );
            }

            for(int j = 0; j < record.courses.size(); j++){
                data.add(
                        new PinnedHeaderEntity<>(record.courses.get(j), 2, record.category.name)
                );
            }

        }

        setAdapterValues(data);

    }

    /**
     * A new adapter is built for each reply rather than updating the old one; the pinned
     * decoration and the item listener stay on the list.
     */
    void setAdapterValues(List<PinnedHeaderEntity<Ponto>> data) {
        mAdapter = new BaseHeaderAdapter<PinnedHeaderEntity<Ponto>>(data) {

            @Override
            protected void addItemTypes() {
                // These view types must match the ones parseData gives: TYPE_HEADER maps to the
                // header layout and 2 maps to the box layout.
                addItemType(TYPE_HEADER, R.layout.row_course_header);
                addItemType(2, R.layout.box);
            }
            @Override
            protected void convert(BaseViewHolder holder, final PinnedHeaderEntity<Ponto> object) {
                switch (holder.getItemViewType()) {
                    case 2:
                        final Ponto ponto = object.getData();

                        holder.setText(R.id.text, ponto.name);

                        // The icon URL is the "assets.url" system property (or its fixed default
                        // base), then icons/white/, then the icon name without "icon-", then .png;
                        // icon "icon-css3" ends in icons/white/css3.png.
                        String url = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + ponto.icon.replace("icon-", "") + ".png";

                        // Load image into view
                        final ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.image);
                        // Picasso shows the html5 drawable until the image has loaded.
                        Picasso.with(Pontos.this)
                                .load(Uri.parse(url))
                                .placeholder(R.drawable.html5)
                                .into(imageView);

                        // Utilities.colorFor turns the item's background_color into the colour for
                        // the tile.
                        holder.setBackgroundColor(R.id.background, Utilities.colorFor(ponto.background_color));

                        break;
                    case TYPE_HEADER:
                        // The header text is the category name that parseData stored with the row.
                        holder.setText(R.id.title, object.getPinnedHeaderName());
                        break;
                    default:
                        break;
                }


            }
        };
        list.setAdapter(mAdapter);
    }

    /**
     * One section: its category, which gives the header name and the id "0" check, plus its items.
     */
    class MergedObject {
        Category category;
        ArrayList<Ponto> courses;
    }

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    RecyclerTouchListener touchListener = null;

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
