/*
 * Draws a row per category name and marks the selected category with a visible line and green
 * text, leaving other rows white with a hidden line. Selection is matched by id against
 * selectedCategory, which starts as an "Últimos" entry with id "0".
 */
package talvito.schoolofnet.com.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.Category;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MainHolder> {
    ArrayList<Category> records;
    Activity activity;
    /**
     * Must stay non-null with a non-null id, since every bind calls id.equals on it; rows keep
     * their old marks until the adapter is notified of a change.
     */
    public Category selectedCategory = null;

    public CategoriesAdapter(Activity activity, ArrayList<Category> records) {
        this.activity = activity;
        this.records = records;

        Category last = new Category();
        last.id = "0";
        last.icon = "";
        last.name = "Últimos";
        last.slug = "";

        this.selectedCategory = last;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_category, parent, false);
        return new MainHolder(view);
    }

    public void update(ArrayList<Category> records) {
        // Appends to the list given to the constructor, so the caller's list grows too.
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        Category model = records.get(position);
        holder.title.setText(model.name);
        if (selectedCategory.id.equals(model.id)) {
            holder.line.setVisibility(View.VISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.green));
        } else {
            // INVISIBLE keeps the line's space, so selected and plain rows keep the same height.
            holder.line.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class MainHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView line;

        MainHolder(View itemView) {
            super(itemView);
            line = (TextView) itemView.findViewById(R.id.line);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
