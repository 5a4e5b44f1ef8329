/*
 * Reads the static episode and EpisodesPodcast.podcast in onCreate, so both must be set before
 * this screen starts. The player is prepared in the background, and playback first starts in
 * onPrepared. Pausing, whether by a tap or by onPause, stores the position reached into
 * record.progress. onDestroy releases the player.
 */
package talvito.schoolofnet.com.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.icosillion.podengine.exceptions.MalformedFeedException;
import com.icosillion.podengine.models.Episode;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.models.OfflinePodcast;

/**
 * Plays one podcast episode, handed over by EpisodesPodcast through the static episode: the feed's
 * image, the episode's title and description, and its enclosure (audio) played by a MediaPlayer
 * that starts once prepared, with one play/pause button. The record keeps what is shown and the
 * position reached.
 */
public class Podcast extends AppCompatActivity {

    public static Episode episode;

    /**
     * A default record stays in place if building one from the episode throws, and the screen then
     * shows that record's fields.
     */
    OfflinePodcast record = new OfflinePodcast();
    MediaPlayer player;
    Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast);

        TextView title = (TextView) findViewById(R.id.title);
        TextView description = (TextView) findViewById(R.id.description);
        ImageView image = (ImageView) findViewById(R.id.image);
        playButton = (Button) findViewById(R.id.playPause);

        // A malformed feed or image URL is only logged. If OfflinePodcast(episode) throws, the
        // record and its imageURL keep the default values.
        try {
            record = new OfflinePodcast(episode);
            record.imageURL = EpisodesPodcast.podcast.getImageURL().toString();
        } catch (MalformedFeedException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        title.setText(record.title);
        description.setText(record.description);
        // Picasso refuses an empty path; no path shows the placeholder.
        Picasso.with(this).load(record.imageURL.equals("") ? null : record.imageURL).placeholder(R.drawable.planos_green).into(image);

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs once the data source set below is prepared, and only from then on can
                // start() play, so the button is enabled here.
                playButton.setEnabled(true);
                mp.start();
                playButton.setText("Pausar");
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("Tocar");
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles playback. A playing player goes through pause(), which also
                // saves the position. Otherwise start() resumes, or plays again from the start
                // after completion.
                if (player.isPlaying()) {
                    pause();
                } else {
                    player.start();
                    playButton.setText("Pausar");
                }
            }
        });

        // Without an online URL the player is never prepared, so onPrepared never runs and
        // playback never starts.
        if (!record.onlineURL.equals("")) {
            try {
                player.setDataSource(record.onlineURL);
                // prepareAsync returns at once, and the stream is fetched in the background until
                // onPrepared fires.
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void pause() {
        player.pause();
        // getCurrentPosition is in milliseconds, and dividing by 1000f stores seconds as a float,
        // so 83500 ms becomes 83.5.
        record.progress = player.getCurrentPosition() / 1000f;
        playButton.setText("Tocar");
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses the audio and saves the position reached.
        if (player.isPlaying()) {
            pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // release frees the player's native resources, and the player must not be used after this.
        player.release();
        super.onDestroy();
    }
}
