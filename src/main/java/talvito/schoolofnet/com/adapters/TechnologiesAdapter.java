/*
 * Shows Category records as rows with a name and an image taken from an app drawable, so, unlike
 * the other box adapters, nothing is loaded over the network. The adapter keeps the caller's list,
 * and update appends to it before redrawing every row.
 */
package talvito.schoolofnet.com.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.Category;

public class TechnologiesAdapter extends RecyclerView.Adapter<TechnologiesAdapter.MainHolder> {

    Activity activity;
    ArrayList<Category> records;

    public TechnologiesAdapter(Activity activity, ArrayList<Category> records) {
        this.activity = activity;
        this.records = records;
    }

    /**
     * Adds to what is already held; items passed earlier stay in the list, and duplicates are
     * shown as separate rows.
     */
    public void update(ArrayList<Category> records) {

        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.row_technologies, parent, false);
        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {

        Category record = records.get(position);

        holder.name.setText(record.name);
        // drawableId is used directly as a resource id. Because it is set on every bind, a
        // recycled holder always gets the image of the current category.
        holder.imageView.setImageResource(record.drawableId);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class MainHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView imageView;
        LinearLayout background;

        MainHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.text);
            imageView = (ImageView) itemView.findViewById(R.id.image);

        }
    }
}
