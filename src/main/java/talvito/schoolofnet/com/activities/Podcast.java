package talvito.schoolofnet.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.icosillion.podengine.exceptions.MalformedFeedException;
import com.icosillion.podengine.models.Episode;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.utils.PlayerUI;

/**
 * Plays one podcast episode, handed over by EpisodesPodcast through the static episode, with the
 * feed's image, the episode's title and description and the app's player controls.
 */
public class Podcast extends AppCompatActivity {

    public static Episode episode;

    PlayerUI player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast);

        TextView title = (TextView) findViewById(R.id.title);
        TextView description = (TextView) findViewById(R.id.description);
        ImageView image = (ImageView) findViewById(R.id.image);
        RelativeLayout playerRoot = (RelativeLayout) findViewById(R.id.playerRoot);

        StyleConfiguration styleConfiguration = new StyleConfiguration();
        styleConfiguration.setUiEnabled(false);
        PlayerConfiguration playerConfiguration = new PlayerConfiguration();
        playerConfiguration.setStyleConfiguration(styleConfiguration);

        player = new PlayerUI(this, playerConfiguration);
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerRoot.addView(player);

        String imageUrl = "";
        try {
            title.setText(episode.getTitle());
            description.setText(episode.getDescription());
            imageUrl = EpisodesPodcast.podcast.getImageURL().toString();
            player.play(new SourceItem(episode.getEnclosure().getURL().toString()));
        } catch (MalformedFeedException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (imageUrl.equals("")) {
            image.setImageResource(R.drawable.planos_green);
        } else {
            Picasso.with(this).load(imageUrl).placeholder(R.drawable.planos_green).into(image);
        }
    }

    @Override
    protected void onPause() {
        player.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onDestroy() {
        player.onDestroy();
        super.onDestroy();
    }
}
