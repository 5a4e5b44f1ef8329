/*
 * Lists the episodes of one podcast feed. onCreate sets up an empty list, then a background thread
 * downloads and parses the feed from the "podcast.url" system property or its default and stores
 * it in the static podcast field. The episodes are then handed to the adapter on the UI thread.
 * Tapping an episode stores it in Podcast.episode and opens Podcast.
 */
package talvito.schoolofnet.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.icosillion.podengine.exceptions.InvalidFeedException;
import com.icosillion.podengine.exceptions.MalformedFeedException;

import java.net.MalformedURLException;
import java.net.URL;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.adapters.PodcastAdapter;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;
import talvito.schoolofnet.com.utils.Utilities;

public class EpisodesPodcast extends AppCompatActivity {

    @BindView(R.id.list) RecyclerView list;
    @BindView(R.id.searchLayout) LinearLayout searchLayout;
    @BindView(R.id.searchField) EditText searchField;
    @BindView(R.id.search_button) ImageButton searchButton;

    PodcastAdapter adapter;

    /**
     * Static, so the parsed feed outlives this activity. The click handler reads it by position,
     * which is only possible once rows exist, and rows appear only after this field is assigned.
     */
    public static com.icosillion.podengine.models.Podcast podcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_episodes_podcast);

        ButterKnife.bind(this);

        // Starts with no data; rows appear once the feed thread calls update.
        adapter = new PodcastAdapter(this, null);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        list.addOnItemTouchListener(new RecyclerTouchListener(this, list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Podcast.episode = podcast.getEpisodes().get(position);
                Utilities.startActivity(EpisodesPodcast.this, Podcast.class);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The feed is fetched off the main thread because Android forbids network access there.
        // The adapter change is posted back with runOnUiThread because views may only be touched
        // on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                //code to do the HTTP request
                try {
                    podcast = new com.icosillion.podengine.models.Podcast(new URL(System.getProperty("podcast.url", "https://podcast.example/feed")));
                    System.out.printf("💼 %s has %d episodes!\n", podcast.getTitle(), podcast.getEpisodes().size());

                    runOnUiThread(new Runnable() {
                        public void run() {
                            //Update adapter/layout with the data in the main thread
                            adapter.update(podcast.getEpisodes());
                        }
                    });

                } catch (InvalidFeedException e) {
                    // A feed that fails to load or parse only prints the stack trace, and the list
                    // stays empty.
                    e.printStackTrace();
                } catch (MalformedFeedException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
