/*
 * Renders each course progress entry as a row with the course name, a circular progress bar set
 * from its percentage, and the course icon on the course's background color. Rows bind straight
 * from the records list, which update extends in place.
 */
package talvito.schoolofnet.com.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.CourseProgress;

public class HomeProgressAdapter extends RecyclerView.Adapter<HomeProgressAdapter.ViewHolder> {
    Context context;
    /**
     * The caller's list, kept by reference; update appends to it.
     */
    ArrayList<CourseProgress> records;

    public HomeProgressAdapter(Context context, ArrayList<CourseProgress> records) {
        this.context = context;
        this.records = records;
    }

    public void update(ArrayList<CourseProgress> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public HomeProgressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_progress, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeProgressAdapter.ViewHolder holder, int position) {
        CourseProgress model = records.get(position);
        // Each entry needs a non-null course, since name, icon and color are all read from it.
        holder.name.setText(model.course.name);
        holder.progressBar.setProgress(model.percentage);
        // Built like the other course icons: "icon-css" becomes icons/white/css.png under the
        // asset base.
        String imageURL = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + model.course.icon.replace("icon-", "") + ".png";
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a value it cannot read. The color fills the image view
        // behind the icon.
        holder.imageView.setBackgroundColor(Color.parseColor(model.course.background_color));
        Picasso.with(context).load(Uri.parse(imageURL)).placeholder(R.drawable.html5).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView name;
        CircularProgressBar progressBar;


        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.title);
            progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

}
