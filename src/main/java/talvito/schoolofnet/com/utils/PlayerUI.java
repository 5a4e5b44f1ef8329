/*
 * Lays the app's own playback controls over the player view and keeps them in step with the player
 * in both directions. Button and seek bar listeners call into the player, and the player's play,
 * pause, time, finish and error events rewrite the button text, the time label and the seek bar.
 * The seeking flag is shared between the seek bar listener and showTime so that time updates leave
 * the thumb alone while it is dragged. The listeners are registered once in the constructor, so
 * play(SourceItem) only needs to load and start a source.
 */
package talvito.schoolofnet.com.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnTimeChangedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.ui.FullscreenHandler;

import java.util.Locale;

import talvito.schoolofnet.com.R;

/**
 * The player view with the app's own controls over it (the player's built-in UI is turned off):
 * play/pause, the position with a seek bar, and full screen. It tells videoUpdateListener when a
 * video ends and when full screen is asked for, and shows the player's errors.
 */
public class PlayerUI extends BitmovinPlayerView {

    /**
     * May be null; every call to it below is guarded, so the view works without one.
     */
    public VideoUpdateListener videoUpdateListener;

    private final Button playButton;
    private final Button fullscreenButton;
    private final TextView timeView;
    private final SeekBar seekBar;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; showTime reads it to skip
     * moving the seek bar during a drag.
     */
    private boolean seeking = false;

    public PlayerUI(Context context, PlayerConfiguration config) {
        super(context, config);

        // Inflated with attachToRoot false and then added after the super constructor has built
        // the player's own children, so the controls are the last child and are drawn on top of
        // the video.
        View controls = LayoutInflater.from(context).inflate(R.layout.player_controls, this, false);
        addView(controls);
        playButton = (Button) controls.findViewById(R.id.playPause);
        fullscreenButton = (Button) controls.findViewById(R.id.fullscreen);
        timeView = (TextView) controls.findViewById(R.id.time);
        seekBar = (SeekBar) controls.findViewById(R.id.seekBar);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the player at click time and does nothing if there is none.
                BitmovinPlayer player = getPlayer();
                if (player == null) return;
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });

        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target state is worked out before anything changes, so the listener is told
                // where the view is going, not where it is.
                boolean enter = !isFullscreen();
                if (videoUpdateListener != null) {
                    videoUpdateListener.videoFullScreenRequested(enter);
                }
                if (enter) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                if (getPlayer() != null) {
                    // Progress is in whole seconds because showTime sets the bar's max to the
                    // duration in seconds, so it can be passed straight to seek.
                    getPlayer().seek(bar.getProgress());
                }
            }
        });

        BitmovinPlayer player = getPlayer();
        player.addEventListener(new OnPlayListener() {
            @Override
            public void onPlay(PlayEvent event) {
                // Button labels follow the player's events rather than the clicks, so they also
                // change when playback starts or stops on its own.
                playButton.setText("Pausar");
            }
        });
        player.addEventListener(new OnPausedListener() {
            @Override
            public void onPaused(PausedEvent event) {
                playButton.setText("Tocar");
            }
        });
        player.addEventListener(new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimeChangedEvent event) {
                // The event time is in seconds, the unit showTime and format expect.
                showTime(event.getTime());
            }
        });
        player.addEventListener(new OnPlaybackFinishedListener() {
            @Override
            public void onPlaybackFinished(PlaybackFinishedEvent event) {
                playButton.setText("Tocar");
                if (videoUpdateListener != null) {
                    videoUpdateListener.videoFinished();
                }
            }
        });
        player.addEventListener(new OnErrorListener() {
            @Override
            public void onError(ErrorEvent event) {
                playButton.setText("Tocar");
                // Errors are only shown to the user; the listener is not told about them.
                Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the source and starts playing it.
     */
    public void play(SourceItem sourceItem) {
        BitmovinPlayer player = getPlayer();
        // A missing player or source is ignored without any message.
        if (player == null || sourceItem == null) return;
        // Each call builds a new configuration holding only this item, replacing whatever was
        // loaded before.
        SourceConfiguration source = new SourceConfiguration();
        source.addSourceItem(sourceItem);
        player.load(source);
        player.play();
    }

    /**
     * The full screen button shows only when there is a handler to act on it.
     */
    @Override
    public void setFullscreenHandler(FullscreenHandler handler) {
        super.setFullscreenHandler(handler);
        // Setting a null handler hides the button, so full screen can't be asked for without
        // something to carry it out.
        fullscreenButton.setVisibility(handler == null ? GONE : VISIBLE);
    }

    /**
     * Called by CustomFullscreenHandler when the view enters or leaves full screen.
     */
    void showFullscreen(boolean fullscreen) {
        // Only the label changes here; the full screen state itself is left to the caller.
        fullscreenButton.setText(fullscreen ? "Sair da tela cheia" : "Tela cheia");
    }

    private void showTime(double seconds) {
        BitmovinPlayer player = getPlayer();
        // Without a player the duration shows as 0:00.
        double duration = player == null ? 0 : player.getDuration();
        timeView.setText(format(seconds) + " / " + format(duration));
        if (!seeking) {
            // The cast truncates, so a duration of 250.7 s gives a max of 250; Math.max keeps a
            // negative duration from setting a negative max.
            seekBar.setMax((int) Math.max(duration, 0));
            // For example 125.9 s sets progress 125.
            seekBar.setProgress((int) seconds);
        }
    }

    private static String format(double seconds) {
        // Fractions are dropped and negative values clamp to zero: 125.9 gives 125, shown as 2:05;
        // -3 gives 0:00.
        int total = (int) Math.max(seconds, 0);
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }
}
