/*
 * Hosts one BitmovinPlayerView, creates it once, reattaches it to each new layout and forwards
 * onResume, onPause and onDestroy to it. By default the fragment instance is retained, so the
 * player view and its player outlive a rotation. onDestroyView only detaches the view, and
 * onDestroy destroys it. onPause stores the orientation and playing state, and onResume compares
 * them to restart playback after a rotation. A picture-in-picture enter listener lets one pause go
 * by without pausing the view.
 */
package com.bitmovin.player;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bitmovin.player.api.event.data.PictureInPictureEnterEvent;
import com.bitmovin.player.api.event.listener.OnPictureInPictureEnterListener;

public class BitmovinPlayerFragment extends Fragment {

    private BitmovinPlayerView playerView;

    private boolean wasPlaying;
    private int orientation;

    /**
     * When false, the next onPause skips pausing the player view. The PiP enter event clears it,
     * and every onPause sets it back to true.
     */
    private boolean pauseOnPause = true;

    private OnPictureInPictureEnterListener pictureInPictureEnterListener = new OnPictureInPictureEnterListener() {
        @Override
        public void onPictureInPictureEnter(PictureInPictureEnterEvent event) {
            pauseOnPause = false;
        }
    };

    public static BitmovinPlayerFragment newInstance(){
        return newInstance(true);
    }

    /**
     * retainState is stored in the arguments and read in onCreate. A fragment created without
     * arguments also retains its instance.
     */
    public static BitmovinPlayerFragment newInstance(boolean retainState){
        Bundle args = new Bundle();
        args.putBoolean("retain_state", retainState);
        BitmovinPlayerFragment fragment = new BitmovinPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // retain state per default
        if (arguments != null) {
            setRetainInstance(arguments.getBoolean("retain_state", true));
        } else {
            setRetainInstance(true);
        }

        // Baseline for the orientation check in onResume, refreshed on every onPause.
        orientation = getResources().getConfiguration().orientation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_bitmovin_player, container, false);

        // With a retained instance the field survives a rotation, so the existing view and its
        // player are reused rather than rebuilt.
        if (playerView == null) {
            playerView = new BitmovinPlayerView(getActivity());
        }

        rootView.addView(playerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(playerView != null) {
            playerView.onResume();

            // the PiP enter event tells onPause not to pause the player view
            if(playerView.isPictureInPictureAvailable()) {
                playerView.addEventListener(pictureInPictureEnterListener);
            }

            // restart playback if the player was playing and the orientation changed meanwhile
            boolean shouldRestartPlayerAfterOrientationChange = wasPlaying && this.orientation != getResources().getConfiguration().orientation;
            // Example: playback runs in portrait and the device rotates. onPause stores portrait
            // with wasPlaying true, onResume reads landscape and calls play, and clearing
            // wasPlaying makes this fire once.
            if (shouldRestartPlayerAfterOrientationChange) {
                wasPlaying = false;
                getPlayer().play();
            }
        }
    }

    @Override
    public void onPause() {
        if(playerView != null) {
            playerView.removeEventListener(pictureInPictureEnterListener);

            // remember the current orientation to compare it on resume
            orientation = getResources().getConfiguration().orientation;

            // Captured before playerView.onPause runs below.
            wasPlaying = getPlayer() != null && getPlayer().isPlaying();

            if (pauseOnPause) {
                playerView.onPause();
            }
        }
        // Reset outside the null check so a PiP suppression covers only this one pause.
        pauseOnPause = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // With a retained instance this runs only when the fragment is finally removed, not on
        // rotation, so the player is destroyed once.
        if (playerView != null) {
            playerView.onDestroy();
        }
        playerView = null;
        super.onDestroy();
    }

    /**
     * A View can have only one parent, so the retained player view must leave the old root here,
     * or addView in the next onCreateView would throw.
     */
    @Override
    public void onDestroyView() {

        // detach the player view without destroying it
        if (getView() instanceof LinearLayout) {
            ((LinearLayout) getView()).removeAllViews();
        }

        super.onDestroyView();
    }

    public BitmovinPlayer getPlayer(){
        return playerView != null ? playerView.getPlayer() : null;
    }

    public BitmovinPlayerView getPlayerView(){
        return playerView;
    }
}
