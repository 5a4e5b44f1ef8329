/*
 * Shows Course records as boxes in a RecyclerView, each with its name, an icon that Picasso loads
 * from a remote assets base, and a background color from Utilities.colorFor. The adapter keeps the
 * caller's list itself, and update swaps its contents in place. Changes made through update are
 * therefore visible to whoever passed the list to the constructor.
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
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.utils.Utilities;

public class ProjetosAdapter extends RecyclerView.Adapter<ProjetosAdapter.MainHolder> {

    Activity activity;
    ArrayList<Course> records;

    public ProjetosAdapter(Activity activity, ArrayList<Course> records) {
        this.activity = activity;
        this.records = records;
    }

    /**
     * Replaces the content in place: clear first, then addAll, then a full redraw, so the result
     * holds exactly the given courses in their given order.
     */
    public void update(ArrayList<Course> records) {
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.box, parent, false);
        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {

        Course record = records.get(position);

        holder.name.setText(record.name);
        // With the default base and an icon of "icon-php", the path ends in "icons/white/php.png";
        // the "assets.url" system property can replace the base.
        String url = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + record.icon.replace("icon-", "") + ".png";
        Picasso.with(activity).load(Uri.parse(url)).placeholder(R.drawable.html5).into(holder.imageView);

        // Reassigned on every bind so that a recycled box never keeps an earlier course's color.
        holder.background.setBackgroundColor(Utilities.colorFor(record.background_color));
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
            background = (LinearLayout) itemView.findViewById(R.id.background);
        }
    }
}
