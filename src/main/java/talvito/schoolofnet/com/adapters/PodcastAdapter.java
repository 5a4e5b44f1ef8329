package talvito.schoolofnet.com.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.icosillion.podengine.exceptions.MalformedFeedException;
import com.icosillion.podengine.models.Episode;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.EpisodesPodcast;

/**
 * Adapter responsável por adicionar os elementos na recyclerview
 */
public class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.MainHolder>{

    /**
     * Owned by the adapter and filled only through update.
     */
    List<Episode> records;
     EpisodesPodcast activity;
     /**
      * Constructor; the given list is not used, the adapter starts empty
      * @param activity : Activity that adapter is inserted
      */
     public PodcastAdapter(EpisodesPodcast activity, ArrayList<Episode> records) {
        this.activity = activity;
        // The records argument is ignored; the adapter owns its own list and stays empty until
        // update is called.
        this.records = new ArrayList<>();
    }

    /**
     * Update elements at recyclerview
     * @param records : episodes to show
     */
    public void update(List<Episode> records) {
        // Clearing before adding replaces the content, so repeated calls never duplicate episodes.
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_episode, parent, false);
        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        String imageUrl= "";
        Episode record = records.get(position);
        try {
            holder.description.setText(record.getTitle());
            // Every row shows the same image, the one of the static podcast, not a per-episode
            // image; a parse failure leaves imageUrl empty.
            imageUrl = EpisodesPodcast.podcast.getImageURL().toString();
        } catch (MalformedFeedException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.e("icon", " " + imageUrl);
        // With imageUrl still empty, only the placeholder is shown for this row (Picasso refuses an
        // empty path; no path shows the placeholder).
        Picasso.with(activity).load(imageUrl.equals("") ? null : imageUrl).placeholder(R.drawable.planos_green).into(holder.imageView);



    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class MainHolder extends RecyclerView.ViewHolder {

        TextView description;
        ImageView imageView;

        MainHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.image);
            description = (TextView)itemView.findViewById(R.id.description);

        }

    }
}
