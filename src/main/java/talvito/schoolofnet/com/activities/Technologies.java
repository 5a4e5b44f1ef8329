package talvito.schoolofnet.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.TechnologiesAdapter;
import talvito.schoolofnet.com.models.Category;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;

public class Technologies extends AppCompatActivity {

  @BindView(R.id.list)
  RecyclerView list;
  ArrayList<Category> categories;
  TechnologiesAdapter adapter;
  /**
   * Static, so it outlives this activity; null stands for the local id-0 entry or for no choice
   * made yet.
   */
  public static Category selectedCategory;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_technologies);
    ButterKnife.bind(this);

    final Category todo = new Category();
    todo.id = "0";
    todo.icon = "";
    todo.name = "Todos";
    todo.slug = "";
    categories = new ArrayList<Category>() {{
      add(todo);
    }};

    list.setLayoutManager(new LinearLayoutManager(this));
    list.addOnItemTouchListener(new RecyclerTouchListener(this, list, new RecyclerTouchListener.ClickListener() {
      @Override
      public void onClick(final View view, final int position) {
        // The tapped position indexes categories directly, so row order must match list order,
        // with the local entry at index 0.
        selectedCategory = categories.get(position);
        if (selectedCategory.id.equalsIgnoreCase("0")){
          selectedCategory = null;
        }
        finish();
      }

      @Override
      public void onLongClick(final View view, final int position) {

      }
    }));

    Network.request("categories", null, Network.RequestType.GET, this, new ServerResponseClass() {
      @Override
      public void getJSonArray(final JSONArray response) {
        try {
          // If one element fails to parse, the loop stops there, but the adapter is still built
          // with the entries added so far.
          for (int i = 0; i < response.length(); i++) {
            categories.add(new Category(response.getJSONObject(i)));
          }
        } catch (final JSONException e) {
          e.printStackTrace();
        }
        // The adapter exists only after the response arrives, so before that the list shows no
        // rows to tap.
        adapter = new TechnologiesAdapter(Technologies.this, categories);
        list.setAdapter(adapter);
      }

      @Override
      public void getJsonObject(final JSONObject response) {

      }
    });
  }
}
