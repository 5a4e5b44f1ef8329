/*
 * Shows Ponto records as boxes in a RecyclerView, each with its name, an icon that Picasso loads
 * from a remote assets base, and a background color from Utilities.colorFor. The adapter keeps the
 * very list the caller passed in, so the constructor, update and the caller all share one list.
 * Each bind reads the record at its position from that list.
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
import talvito.schoolofnet.com.models.Ponto;
import talvito.schoolofnet.com.utils.Utilities;

public class PontoAdapter extends RecyclerView.Adapter<PontoAdapter.MainHolder> {

    Activity activity;
    ArrayList<Ponto> records;

    public PontoAdapter(Activity activity, ArrayList<Ponto> records) {
        this.activity = activity;
        this.records = records;
    }

    /**
     * Appends to the held list rather than replacing it, then redraws every row; rows already
     * shown stay, so passing the same items twice lists them twice.
     */
    public void update(ArrayList<Ponto> records) {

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

        Ponto record = records.get(position);

        holder.name.setText(record.name);
        // The base comes from the "assets.url" system property, with a fixed default; an icon
        // value of "icon-html5" becomes "icons/white/html5.png" after that base. A null icon
        // throws here.
        String url = System.getProperty("assets.url", "https://s3.amazonaws.com/sonassets/") + "icons/white/" + record.icon.replace("icon-", "") + ".png";
        Picasso.with(activity).load(Uri.parse(url)).placeholder(R.drawable.html5).into(holder.imageView);

        // Set on every bind because a recycled holder still carries the previous record's color.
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
