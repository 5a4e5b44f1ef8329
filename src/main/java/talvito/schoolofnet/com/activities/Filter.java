package talvito.schoolofnet.com.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.utils.Utilities;

public class Filter extends AppCompatActivity {

    @BindView(R.id.categoryName) TextView categoryName;
    @BindView(R.id.todos) Button todosButton;

    public enum FilterType {
        COURSE,
        PONTO,
        PROJECTOS,
        PLANOS,
        NONE
    }

    public static FilterType filterType = FilterType.NONE;

    /**
     * Replaced with an empty set on every onCreate, so choices from an earlier visit do not carry
     * over.
     */
    public static RequestParams params;

    String selectedLevel = "Todos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);

        ButterKnife.bind(this);

        params = new RequestParams();
        selectedLevel = "Todos";
    }

    @OnClick(R.id.todos)
    void todosTapped(View view) {
        final CharSequence[] server = {"Todos", "Basic", "Intermediate", "Advanced"};
        final CharSequence[] values = {"Todos", "Básico", "Intermediário", "Avançado"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");
        builder.setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedLevel = (String) server[i];
                if (selectedLevel.equalsIgnoreCase("Todos"))
                    params.remove("level");
                else
                    params.put("level", server[i]);

                todosButton.setText(values[i]);
            }
        });

        builder.show();
    }

    @OnClick(R.id.technology)
    void technologyTapped(View view) {
        Utilities.startActivity(this, Technologies.class);
    }

    @OnClick(R.id.filter)
    void filterTapped(View view) {
        // The category is read here, before finish leads to onPause, which clears
        // Technologies.selectedCategory.
        if (Technologies.selectedCategory == null)
            params.remove("category");
        else
            params.put("category", Technologies.selectedCategory.id);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs on return from Technologies, so the label shows the technology just picked
        // there.
        if (Technologies.selectedCategory != null)
            categoryName.setText(Technologies.selectedCategory.name);
        else
            categoryName.setText("Technologias");
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (selectedLevel.equalsIgnoreCase("Todos"))
            params.remove("level");

        if (Technologies.selectedCategory == null)
            params.remove("category");

        // Opening Technologies also pauses this screen, so the old selection is cleared before a
        // new one is picked.
        Technologies.selectedCategory = null;
    }
}
