/*
 * Lists the courses of a study plan, each row with the course name, the user's progress on a
 * circular bar and the course icon on its background color. Items without a course are dropped
 * both in the constructor and in update, so every stored item has one. Unlike the tile adapters,
 * it keeps its own list rather than the caller's.
 */
package talvito.schoolofnet.com.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.StudyPlanItem;
import talvito.schoolofnet.com.utils.Utilities;

public class PlanosDetailAdapter extends RecyclerView.Adapter<PlanosDetailAdapter.MainHolder> {
    /**
     * Public and filtered: index i here is row i on screen, which may differ from index i in the
     * caller's list.
     */
    public ArrayList<StudyPlanItem> records;
    Activity activity;


    public PlanosDetailAdapter(Activity activity, ArrayList<StudyPlanItem> records) {
        this.activity = activity;
        // Given items with courses A, null, B, the list holds A and B, so there are two rows.
        ArrayList<StudyPlanItem> cleaned = new ArrayList<>();
        for (StudyPlanItem item : records) {
            if (item.course != null)
                cleaned.add(item);
        }
        this.records = cleaned;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_plan_detail, parent, false);
        return new MainHolder(view);
    }

    public void update(ArrayList<StudyPlanItem> records) {
        for (StudyPlanItem item : records) {
            if (item.course != null)
                this.records.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        StudyPlanItem planItem = records.get(position);
        if (planItem.course != null) {
            holder.name.setText(planItem.course.name);
            // user_percentage must be non-null; intValue drops any fraction, so 66.7 shows as 66.
            holder.progressBar.setProgress(planItem.user_percentage.intValue());
            String imageURL = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + planItem.course.icon.replace("icon-", "") + ".png";
            // The color is set on the image view, behind the icon Picasso loads.
            holder.imageView.setBackgroundColor(Utilities.colorFor(planItem.course.background_color));
            Picasso.with(activity).load(Uri.parse(imageURL)).placeholder(R.drawable.html5).into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class MainHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        CircularProgressBar progressBar;


        public MainHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.title);
            progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

}
