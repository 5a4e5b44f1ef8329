/*
 * Shows each course as a tile with its name, a white icon loaded by Picasso and a background color
 * from Utilities.colorFor. The list given to the constructor is used as is, and update appends to
 * it.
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

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.MainHolder> {
    ArrayList<Course> records;
    Activity activity;

    public CoursesAdapter(Activity activity, ArrayList<Course> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.box, parent, false);
        return new MainHolder(view);
    }

    public void update(ArrayList<Course> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        Course model = records.get(position);
        holder.name.setText(model.name);
        // The base comes from the assets.url system property when set, otherwise the default, and
        // must end with a slash. Every "icon-" is removed from the icon name, so an icon of
        // "icon-java" loads icons/white/java.png; icon must not be null.
        String imageURL = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + model.icon.replace("icon-", "") + ".png";
        // Picasso shows the placeholder until the image loads and ties the load to this view, so a
        // recycled row gets its new course's icon.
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
