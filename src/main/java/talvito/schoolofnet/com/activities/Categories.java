package talvito.schoolofnet.com.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.TechnologiesAdapter;
import talvito.schoolofnet.com.models.Category;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;

/**
 * Lists five fixed categories; the intent flags decide which screen a tapped category opens.
 */
public class Categories extends AppCompatActivity {

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.header)
    RelativeLayout headerView;

    @BindView(R.id.title)
    TextView titleView;

    TechnologiesAdapter adapter;

    /**
     * Both flags default to false when the extras are absent, which sends taps to Courses.
     */
    boolean isPonto = false, isProjetos = false;

    ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        // Must run after setContentView so the annotated views exist; otherwise binding fails.
        ButterKnife.bind(this);

        isPonto = getIntent().getBooleanExtra("isPonto", false);
        isProjetos = getIntent().getBooleanExtra("isProjetos", false);

        // isPonto is checked first, so when both extras are true the Ponto header and Pontos
        // screen win.
        if(isPonto){
            headerView.setBackgroundColor(getResources().getColor(R.color.pink));
            titleView.setText("Direto ao ponto");
        }
        else if(isProjetos){
            headerView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            titleView.setText("Projetos práticos");
        }
        // The list is built in code rather than loaded, so ids "1" to "5" and their order are
        // fixed here.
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

        Category category1 = new Category();
        category1.id = "2";
        category1.icon = "";
        category1.name = "Design";
        category1.session = "Web_Design";
        category1.backgroundColor = "#6AD270";
        category1.drawableId = R.mipmap.web_design;
        category1.slug = "";
        categories.add(category1);

        Category category2 = new Category();
        category2.id = "3";
        category2.icon = "";
        category2.name = "Games";
        category2.session = "Game";
        category2.backgroundColor = "#47474A";
        category2.drawableId = R.mipmap.gamepad;
        category2.slug = "";
        categories.add(category2);

        Category category3 = new Category();
        category3.id = "4";
        category3.icon = "";
        category3.name = "Mobile";
        category3.session = "Mobile";
        category3.backgroundColor = "#40CAB3";
        category3.drawableId = R.mipmap.mobile;
        category3.slug = "";
        categories.add(category3);

        Category category4 = new Category();
        category4.id = "5";
        category4.icon = "";
        category4.name = "Infraestrutura";
        category4.session = "Infra";
        category4.backgroundColor = "#CC9C19";
        category4.drawableId = R.mipmap.infra;
        category4.slug = "";
        categories.add(category4);

        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TechnologiesAdapter(this, categories);
        list.setAdapter(adapter);

        // The click position indexes categories directly, so the adapter must keep the same order
        // as this list.
        list.addOnItemTouchListener(new RecyclerTouchListener(this, list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent intent;
                if(isPonto){
                    intent = new Intent(Categories.this, Pontos.class);
                }
                else if(isProjetos){
                    intent = new Intent(Categories.this, Projetos.class);
                }
                else{
                    intent = new Intent(Categories.this, Courses.class);
                }

                // The category is passed as Gson JSON, so the target screen must parse it with a
                // matching Category shape.
                intent.putExtra("category", new Gson().toJson(categories.get(position)));
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }
}
