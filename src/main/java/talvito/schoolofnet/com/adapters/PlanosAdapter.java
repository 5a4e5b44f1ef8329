/*
 * Shows each study plan as a tile with its name, its white icon and a background color from
 * Utilities.colorFor, using the same box layout as course tiles. update appends to the list given
 * to the constructor and redraws everything.
 */
package talvito.schoolofnet.com.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.StudyPlan;
import talvito.schoolofnet.com.utils.Utilities;

public class PlanosAdapter extends RecyclerView.Adapter<PlanosAdapter.MainHolder> {
    ArrayList<StudyPlan> records;
    Activity activity;

    public PlanosAdapter(Activity activity, ArrayList<StudyPlan> records) {
        this.activity = activity;
        // Held by reference, so changes made by update show in the caller's list.
        this.records = records;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.box, parent, false);
        return new MainHolder(view);
    }

    /**
     * notifyDataSetChanged redraws every row, not just the new ones.
     */
    public void update(ArrayList<StudyPlan> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        StudyPlan model = records.get(position);
        holder.name.setText(model.name);
        // The asset base may be changed through the assets.url system property; "icon-php" becomes
        // icons/white/php.png. icon must be set.
        String imageURL = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + model.icon.replace("icon-", "") + ".png";
        // Placeholder shows while loading; Picasso drops an earlier load aimed at a reused view.
        Picasso.with(activity).load(Uri.parse(imageURL)).placeholder(R.drawable.html5).into(holder.imageView);
        holder.background.setBackgroundColor(Utilities.colorFor(model.background_color));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class MainHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        LinearLayout background;

        MainHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.text);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            background = (LinearLayout) itemView.findViewById(R.id.background);
        }
    }

}
