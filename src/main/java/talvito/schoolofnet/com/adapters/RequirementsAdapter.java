/*
 * Lists courses as plain text rows, each showing only the course name in the row_requirement
 * layout. The adapter keeps the caller's list, and update adds to it, so the caller's list grows
 * along with the rows shown.
 */
package talvito.schoolofnet.com.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.Course;

public class RequirementsAdapter extends RecyclerView.Adapter<RequirementsAdapter.MainHolder> {

    Activity activity;
    ArrayList<Course> records;

    public RequirementsAdapter(Activity activity, ArrayList<Course> courses) {
        this.activity = activity;
        this.records = courses;
    }

    /**
     * Appends instead of replacing, then redraws all rows; with three courses held and two passed
     * in, five rows are shown afterwards.
     */
    public void update(ArrayList<Course> courses) {

        this.records.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.row_requirement, parent, false);
        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {

        Course record = records.get(position);

        // Only the name is bound, so the other course fields play no part in this list.
        holder.name.setText(record.name);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class MainHolder extends RecyclerView.ViewHolder {

        TextView name;

        MainHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.text);
        }

    }

}
