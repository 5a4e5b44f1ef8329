/*
 * Shows a fixed list of five categories and opens a follow-on screen for the tapped one. Two
 * boolean intent extras, "isPonto" and "isProjetos", choose the header colour and title and also
 * pick the target screen: Pontos, Projetos, or Courses when neither is set. The tapped Category is
 * sent to that screen as JSON in the "category" extra. ButterKnife fills the view fields before
 * any of them is used.
 */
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

public class Categories extends AppCompatActivity {

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.header)
    RelativeLayout headerView;

    @BindView(R.id.title)
    TextView titleView;

    TechnologiesAdapter adapter;

    /**
     * Both flags are read once from the launching intent; if both are true, isPonto wins in the
     * header and in the click routing alike.
     */
    boolean isPonto = false, isProjetos = false;

    ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        // Must run after setContentView and before list, headerView or titleView are touched,
        // since those fields stay null until bound.
        ButterKnife.bind(this);

        isPonto = getIntent().getBooleanExtra("isPonto", false);
        isProjetos = getIntent().getBooleanExtra("isProjetos", false);

        // With neither flag set, the header keeps the colour and title from the layout.
        if(isPonto){
            headerView.setBackgroundColor(getResources().getColor(R.color.pink));
            titleView.setText("Direto ao ponto");
        }
        else if(isProjetos){
            headerView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            titleView.setText("Projetos práticos");
        }
        // The order of the adds below fixes the row order, and the click handler indexes this same
        // list by row position.
        categories = new ArrayList<>();

        // Each entry gets a numeric-string id, a hex background colour and a mipmap drawable,
        // while icon and slug are left empty.
        Category programming = new Category();
        programming.id = "1";
        programming.icon = "";
        programming.name = "Programação";
        programming.session = "Programming";
        programming.backgroundColor = "#1F90D6";
        programming.drawableId = R.mipmap.programming;
        programming.slug = "";
        categories.add(programming);

        Category design = new Category();
        design.id = "2";
        design.icon = "";
        design.name = "Design";
        design.session = "Web_Design";
        design.backgroundColor = "#6AD270";
        design.drawableId = R.mipmap.web_design;
        design.slug = "";
        categories.add(design);

        Category games = new Category();
        games.id = "3";
        games.icon = "";
        games.name = "Games";
        games.session = "Game";
        games.backgroundColor = "#47474A";
        games.drawableId = R.mipmap.gamepad;
        games.slug = "";
        categories.add(games);

        Category mobile = new Category();
        mobile.id = "4";
        mobile.icon = "";
        mobile.name = "Mobile";
        mobile.session = "Mobile";
        mobile.backgroundColor = "#40CAB3";
        mobile.drawableId = R.mipmap.mobile;
        mobile.slug = "";
        categories.add(mobile);

        Category infra = new Category();
        infra.id = "5";
        infra.icon = "";
        infra.name = "Infraestrutura";
        infra.session = "Infra";
        infra.backgroundColor = "#CC9C19";
        infra.drawableId = R.mipmap.infra;
        infra.slug = "";
        categories.add(infra);

        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TechnologiesAdapter(this, categories);
        list.setAdapter(adapter);

        // Long presses are ignored; only a plain tap opens a screen.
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

                // The row position indexes categories directly, so tapping the third row (position
                // 2) sends the "Games" entry as JSON.
                intent.putExtra("category", new Gson().toJson(categories.get(position)));
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }
}
