/*
 * Shows subtitle cues from a BitmovinPlayer by wrapping an ExoPlayer SubtitleView that is sized to
 * fill this view. The cue listeners registered in setPlayer keep a map from player cues to
 * converted ExoPlayer cues. After every change, the map's values are pushed to the inner view as a
 * fresh list. Loading or unloading a source clears the cues, and a player error detaches the
 * player entirely. The styling and text-size setters forward unchanged to the inner view, and no
 * cue appears until setPlayer has been given a player.
 */
package com.bitmovin.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bitmovin.player.api.event.data.CueEnterEvent;
import com.bitmovin.player.api.event.data.CueExitEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.listener.OnCueEnterListener;
import com.bitmovin.player.api.event.listener.OnCueExitListener;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.config.track.Cue;
import com.bitmovin.player.util.PlayerUtils;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BitmovinSubtitleView extends SubtitleRendererView {
    /**
     * Created once in the constructor; every cue list and style setting ends up here.
     */
    private SubtitleView subtitleView;
    private BitmovinPlayer player;
    /**
     * Converts and shows each cue as the player reports it entering.
     */
    private OnCueEnterListener cueEnterListener = new OnCueEnterListener() {
        @Override
        public void onCueEnter(CueEnterEvent event) {
            addCue(event.getCue());
        }
    };
    /**
     * Drops the exited cue and re-renders whatever cues remain.
     */
    private OnCueExitListener cueExitListener = new OnCueExitListener() {
        @Override
        public void onCueExit(CueExitEvent event) {
            removeCue(event.getCue());
        }
    };
    /**
     * Detaching through setPlayer(null) also clears all cues, and no further cue events arrive
     * until setPlayer is called again with a player.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(ErrorEvent event) {
            setPlayer(null);
        }
    };
    /**
     * Clears on unload so cues from the finished source do not stay on screen.
     */
    private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event) {
            clearCues();
        }
    };
    /**
     * Clears on load too, so no cue carried over from a previous source survives into the new one.
     */
    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            clearCues();
        }
    };

    // Keep references to cues
    private Map<Cue, com.google.android.exoplayer2.text.Cue> cueMap = new HashMap<>();

    /**
     * Delegates with no XML attributes.
     */
    public BitmovinSubtitleView(Context context) {
        this(context, null);
    }

    public BitmovinSubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The same attributes go to the inner view, so layout XML settings apply to it as well.
        this.subtitleView = new SubtitleView(context, attrs);
        this.subtitleView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        this.addView(this.subtitleView);
    }

    /**
     * Sets the player to listen for subtitle events. Set null to remove an existing player.
     *
     * @param player the new player or null to remove the previous player
     */
    @Override
    public void setPlayer(BitmovinPlayer player) {
        // Listeners must come off the old player first, or it would keep adding and removing cues
        // here after a switch.
        if (this.player != null) {
            this.player.removeEventListener(cueExitListener);
            this.player.removeEventListener(cueEnterListener);
            this.player.removeEventListener(sourceLoadedListener);
            this.player.removeEventListener(sourceUnloadedListener);
            this.player.removeEventListener(errorListener);
        }

        // Emptying the map and pushing the now-empty list blanks the screen before the new player
        // starts sending cues.
        this.cueMap.clear();
        this.subtitleView.setCues(new ArrayList<>(this.cueMap.values()));

        this.player = player;

        // Null means detached: the cue map stays empty and no listeners are registered.
        if (this.player == null) {
            return;
        }

        // Add event listeners to cue, source and error events
        this.player.addEventListener(cueExitListener);
        this.player.addEventListener(cueEnterListener);
        this.player.addEventListener(sourceLoadedListener);
        this.player.addEventListener(sourceUnloadedListener);
        this.player.addEventListener(errorListener);
    }

    /**
     * This setter and the ones after it only forward to the inner SubtitleView; nothing is stored
     * here, so the settings stay with that view rather than with the player.
     */
    @Override
    public void setFixedTextSize(int unit, float size) {
        this.subtitleView.setFixedTextSize(unit, size);
    }

    @Override
    public void setUserDefaultTextSize() {
        this.subtitleView.setUserDefaultTextSize();
    }

    @Override
    public void setFractionalTextSize(float fractionOfHeight) {
        this.subtitleView.setFractionalTextSize(fractionOfHeight);
    }

    @Override
    public void setFractionalTextSize(float fractionOfHeight, boolean ignorePadding) {
        this.subtitleView.setFractionalTextSize(fractionOfHeight, ignorePadding);
    }

    @Override
    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        this.subtitleView.setApplyEmbeddedStyles(applyEmbeddedStyles);
    }

    @Override
    public void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes) {
        this.subtitleView.setApplyEmbeddedFontSizes(applyEmbeddedFontSizes);
    }

    @Override
    public void setUserDefaultStyle() {
        this.subtitleView.setUserDefaultStyle();
    }

    @Override
    public void setStyle(CaptionStyleCompat style) {
        this.subtitleView.setStyle(style);
    }

    @Override
    public void setBottomPaddingFraction(float bottomPaddingFraction) {
        this.subtitleView.setBottomPaddingFraction(bottomPaddingFraction);
    }

    /**
     * Runs on source load and unload; it passes null to the inner view, unlike the other paths,
     * which pass a list.
     */
    private void clearCues() {
        this.cueMap.clear();
        this.subtitleView.setCues(null);
    }

    /**
     * Keyed by the player cue, so a cue that enters twice replaces its converted entry rather than
     * appearing twice. Display order follows HashMap iteration, not the order cues entered: for
     * example, entering A then B shows both, in whatever order the map yields.
     */
    private void addCue(Cue cue) {
        com.google.android.exoplayer2.text.Cue exoCue = PlayerUtils.toExoCue(cue);
        this.cueMap.put(cue, exoCue);
        this.subtitleView.setCues(new ArrayList<>(this.cueMap.values()));
    }

    /**
     * A cue that is not in the map leaves the map unchanged, but the list is still pushed again.
     */
    private void removeCue(Cue cue) {
        // Remove cue from internal cue map
        this.cueMap.remove(cue);

        // Notify Subtitle view of the new cue list, without the removed cue
        this.subtitleView.setCues(new ArrayList<>(this.cueMap.values()));
    }
}
