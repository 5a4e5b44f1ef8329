/*
 * Wraps a SimpleExoPlayer that can be torn down and rebuilt, keeping the caller's listeners,
 * surface, volume, play-when-ready and playback parameters in fields so that each new instance is
 * configured the same way. Each add/remove listener method records the listener in a copy-on-write
 * set and forwards it to whichever target exists: the live player, the current media source or the
 * DRM manager. createPlayer replays the stored sets through attachListeners. A player is created
 * only inside setDrmSessionManager, so until then prepare and seek do nothing and the getters
 * return ExoPlayer's unset or idle defaults. After release, listener add and remove calls are
 * ignored.
 */
package com.bitmovin.player.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bitmovin.player.playback.renderer.CustomRenderersFactory;
import com.bitmovin.player.playback.range.TimeRange;
import com.bitmovin.player.playback.range.TimeRangeProvider;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ExoPlayer based playback engine which takes care of managing ExoPlayer and the various listener.<br>
 * The difference to the {@link com.google.android.exoplayer2.SimpleExoPlayer} is,
 * that you can add listeners and don't have to worry about creation and release.<br>
 * The {@link PlaybackEngine} will take care of switching to a new player automatically
 * while transferring all listeners.<br><br>
 *
 * Currently supported: Switching the player when the DRM session manager is set
 */
public class PlaybackEngine {
    /**
     * Null until setDrmSessionManager is first called; each later call replaces it with a fresh
     * instance.
     */
    private SimpleExoPlayer exoPlayer;

    /**
     * Set by release and never reset; only the listener add/remove methods check it.
     */
    private boolean released = false;
    /**
     * Passed along with media source and DRM listeners so that their callbacks are delivered on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write sets let attach/detach iterate over a snapshot while listeners are added or
     * removed, and a listener added twice is stored once.
     */
    private Set<AnalyticsListener> analyticsListeners;
    private Set<TextOutput> textOutputs;
    private Set<VideoListener> videoListeners;
    private Set<MetadataOutput> metadataOutputs;
    private Set<MediaSourceEventListener> mediaSourceListeners;
    private Set<Player.EventListener> playerListeners;
    private Set<DefaultDrmSessionEventListener> drmSessionListeners;

    /**
     * Rebuilt for every player in createPlayer and nulled again in releasePlayer.
     */
    private RenderersFactory renderersFactory;
    private TrackSelector trackSelector;
    private LoadControl loadControl;
    private DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    /**
     * Assigned only in prepare, and only when a player exists; media source listeners are attached
     * to this source.
     */
    private MediaSource mediaSource;
    /**
     * At most one of surfaceHolder and surface is non-null, because each setter clears the other.
     */
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    /**
     * Cached, clamped value that is reapplied to every new player.
     */
    private float volume;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters;
    private TimeRangeProvider timeRangeProvider;
    private Context context;

    public PlaybackEngine(
            Context context,
            TrackSelector trackSelector,
            LoadControl loadControl) {

        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.context = context;
        // These cached defaults are what createPlayer applies to a player built before any setter
        // has been called.
        this.playbackParameters = PlaybackParameters.DEFAULT;
        this.volume = 1f;
        this.playWhenReady = false;
        initListenerSets();
    }

    private void initListenerSets() {
        analyticsListeners = new CopyOnWriteArraySet<>();
        textOutputs = new CopyOnWriteArraySet<>();
        videoListeners = new CopyOnWriteArraySet<>();
        metadataOutputs = new CopyOnWriteArraySet<>();
        mediaSourceListeners = new CopyOnWriteArraySet<>();
        playerListeners = new CopyOnWriteArraySet<>();
        drmSessionListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Builds with the current DRM manager, attaches the stored listeners, then restores the
     * surface and the cached playback state. The new player is not prepared; the caller has to
     * call prepare again to load media.
     */
    private void createPlayer() {
        // A new renderers factory is created for each player
        renderersFactory = new CustomRenderersFactory(this.context);

        this.exoPlayer = ExoPlayerFactory.newSimpleInstance(
                renderersFactory,
                this.trackSelector,
                this.loadControl,
                this.drmSessionManager);

        attachListeners();

        // A Surface takes precedence over a SurfaceHolder, although the setters already keep only
        // one of them non-null.
        if (surface != null) {
            this.exoPlayer.setVideoSurface(surface);
        } else if (surfaceHolder != null) {
            this.exoPlayer.setVideoSurfaceHolder(surfaceHolder);
        }
        this.exoPlayer.setPlaybackParameters(playbackParameters);
        this.exoPlayer.setVolume(volume);
        this.exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /**
     * DRM listeners are attached only when a manager is set. Media source listeners are not
     * handled here; prepare attaches them once a source exists.
     */
    private void attachListeners() {
        // DRM Listener
        if (this.drmSessionManager != null) {
            for (DefaultDrmSessionEventListener listener : this.drmSessionListeners) {
                this.drmSessionManager.addListener(this.handler, listener);
            }
        }

        for (AnalyticsListener listener : this.analyticsListeners) {
            this.exoPlayer.addAnalyticsListener(listener);
        }

        for (TextOutput output : this.textOutputs) {
            this.exoPlayer.addTextOutput(output);
        }

        for (VideoListener listener : this.videoListeners) {
            this.exoPlayer.addVideoListener(listener);
        }

        for (MetadataOutput output : this.metadataOutputs) {
            this.exoPlayer.addMetadataOutput(output);
        }

        for (Player.EventListener listener : this.playerListeners) {
            this.exoPlayer.addListener(listener);
        }
    }

    /**
     * Mirrors attachListeners and must run while exoPlayer and drmSessionManager still refer to
     * the instances the listeners were added to.
     */
    private void detachListeners() {
        // DRM Listener
        if (this.drmSessionManager != null) {
            for (DefaultDrmSessionEventListener listener : this.drmSessionListeners) {
                this.drmSessionManager.removeListener(listener);
            }
        }

        for (AnalyticsListener listener : this.analyticsListeners) {
            this.exoPlayer.removeAnalyticsListener(listener);
        }

        for (TextOutput output : this.textOutputs) {
            this.exoPlayer.removeTextOutput(output);
        }

        for (VideoListener listener : this.videoListeners) {
            this.exoPlayer.removeVideoListener(listener);
        }

        for (MetadataOutput output : this.metadataOutputs) {
            this.exoPlayer.removeMetadataOutput(output);
        }

        for (Player.EventListener listener : this.playerListeners) {
            this.exoPlayer.removeListener(listener);
        }
    }

    /**
     * Requires mediaSource to be non-null; prepare assigns it just before calling this.
     */
    private void attachMediaSourceListeners() {
        for (MediaSourceEventListener listener : this.mediaSourceListeners) {
            this.mediaSource.addEventListener(this.handler, listener);
        }
    }

    /**
     * The order matters: releasePlayer detaches DRM listeners from the manager still in the field,
     * which is the old one. Assigning the new manager first would remove them from the wrong
     * manager and leave them registered on the old one.
     */
    public void setDrmSessionManager(DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        // Recreate player (after DRM manager is set); the listeners come off the old manager first
        releasePlayer();
        this.drmSessionManager = drmSessionManager;
        createPlayer();
    }

    /**
     * Detaching before release keeps the listener objects free of the discarded player, so they
     * can be attached cleanly to the next one.
     */
    private void releasePlayer() {
        if (this.exoPlayer != null) {
            // Detach listener, otherwise listeners are kept if no new player is created.
            detachListeners();
            this.exoPlayer.release();
        }

        // Null renderer factory, so new instance for each player is created.
        this.renderersFactory = null;
    }

    /**
     * The null checks only guard the sets; the constructor always creates them through
     * initListenerSets.
     */
    private void clearListeners() {
        if (this.analyticsListeners != null) {
            this.analyticsListeners.clear();
        }

        if (this.textOutputs != null) {
            this.textOutputs.clear();
        }

        if (this.videoListeners != null) {
            this.videoListeners.clear();
        }

        if (this.metadataOutputs != null) {
            this.metadataOutputs.clear();
        }

        if (this.mediaSourceListeners != null) {
            this.mediaSourceListeners.clear();
        }

        if (this.playerListeners != null) {
            this.playerListeners.clear();
        }
    }

    private boolean isReleased() {
        return this.released;
    }

    /**
     * The flag is set first so that add/remove calls stop at once. releasePlayer iterates over the
     * sets to detach, so clearListeners has to run after it; emptied sets would leave the
     * listeners registered on the player.
     */
    public void release() {
        this.released = true;
        releasePlayer();
        clearListeners();
    }

    /**
     * Does nothing before a player exists; the source is not even stored. For example, prepare(A)
     * followed by prepare(B) moves every media source listener from A to B before B is prepared.
     */
    public void prepare(MediaSource mediaSource) {
        if (this.exoPlayer != null) {
            // The listeners come off the previous source, so no source gets them twice
            if (this.mediaSource != null) {
                for (MediaSourceEventListener listener : this.mediaSourceListeners) {
                    this.mediaSource.removeEventListener(listener);
                }
            }
            // Keep a reference to the media source, so listeners added later
            // can be attached to it
            this.mediaSource = mediaSource;
            attachMediaSourceListeners();
            this.exoPlayer.prepare(this.mediaSource);
        }
    }

    /**
     * Clearing the cached flag keeps a player rebuilt later from starting playback on its own.
     */
    public void stop() {
        this.playWhenReady = false;
        if (this.exoPlayer != null) {
            this.exoPlayer.stop();
        }
    }

    public void seekTo(long position) {
        if (this.exoPlayer != null) {
            this.exoPlayer.seekTo(position);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (exoPlayer != null) {
            this.exoPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Clamped into the range [0, 1]: for example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void setVolume(float volume) {
        this.volume = Math.min(1.0f, Math.max(0.0f, volume));
        if (exoPlayer != null) {
            this.exoPlayer.setVolume(this.volume);
        }
    }

    /**
     * This getter and the ones after it return ExoPlayer's unset, empty or idle constants when no
     * player exists.
     */
    public int getCurrentWindowIndex() {
        if (exoPlayer != null) {
            return this.exoPlayer.getCurrentWindowIndex();
        }
        return C.INDEX_UNSET;
    }

    public Timeline getTimeline() {
        if (exoPlayer != null) {
            return this.exoPlayer.getCurrentTimeline();
        }
        return Timeline.EMPTY;
    }

    public long getDuration() {
        if (exoPlayer != null) {
            return this.exoPlayer.getDuration();
        }
        return C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        if (exoPlayer != null) {
            return this.exoPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getRendererCount() {
        if (exoPlayer != null) {
            return this.exoPlayer.getRendererCount();
        }
        return 0;
    }

    public int getRendererType(int index) {
        if (exoPlayer != null) {
            return this.exoPlayer.getRendererType(index);
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    public int getPlaybackState() {
        if (exoPlayer != null) {
            return this.exoPlayer.getPlaybackState();
        }
        return Player.STATE_IDLE;
    }

    /**
     * Converts ExoPlayer's millisecond position to microseconds, so 2500 ms becomes 2,500,000.
     * With no player, the fallback uses getCurrentPosition, which is 0, so the result is 0.
     */
    public long getBufferedPositionUs() {
        // The player's position values are scaled by 1000
        return exoPlayer != null ? exoPlayer.getBufferedPosition() * 1000 : this.getCurrentPosition() * 1000;
    }

    /**
     * The provider's range start wins when both a provider and a range exist; otherwise this
     * returns the buffered position in microseconds.
     */
    public long getStartPosition() {
        if (this.timeRangeProvider == null) {
            return this.getBufferedPositionUs();
        }

        TimeRange timeRange = this.timeRangeProvider.getTimeRange();

        if(timeRange != null) {
            return timeRange.getStart();
        } else {
            return this.getBufferedPositionUs();
        }
    }

    /**
     * Same fallback as getStartPosition, using the range end instead.
     */
    public long getEndPosition() {
        if (this.timeRangeProvider == null) {
            return this.getBufferedPositionUs();
        }

        TimeRange timeRange = this.timeRangeProvider.getTimeRange();

        if(timeRange != null) {
            return timeRange.getEnd();
        } else {
            return this.getBufferedPositionUs();
        }
    }

    /**
     * Reads the live player only; with no player this returns false even if setPlayWhenReady(true)
     * was called.
     */
    public boolean getPlayWhenReady() {
        if (exoPlayer != null) {
            return this.exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Falls back to the cached value, which createPlayer applies to the next player.
     */
    public PlaybackParameters getPlaybackParameters() {
        if (exoPlayer != null) {
            return this.exoPlayer.getPlaybackParameters();
        }
        return this.playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        if (this.exoPlayer != null) {
            this.exoPlayer.setPlaybackParameters(playbackParameters);
        }
    }


    /**
     * Null listeners, and any call after release, are ignored. The listener is stored so that each
     * rebuilt player receives it and is forwarded to the current player at once.
     */
    public void addPlayerListener(Player.EventListener listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.playerListeners.add(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.addListener(listener);
        }
    }

    /**
     * Removing from the set keeps the listener from being reattached to future players.
     */
    public void removePlayerListener(Player.EventListener listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.playerListeners.remove(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.removeListener(listener);
        }
    }

    /**
     * Same store-and-forward pattern as the player listeners.
     */
    public void addAnalyticsListener(AnalyticsListener listener) {
        if (isReleased() || listener == null) {
            return;
        }

        this.analyticsListeners.add(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.addAnalyticsListener(listener);
        }
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        if (isReleased() || listener == null) {
            return;
        }

        this.analyticsListeners.remove(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.removeAnalyticsListener(listener);
        }
    }

    /**
     * Same store-and-forward pattern; stored outputs are reattached by attachListeners.
     */
    public void addTextOutput(TextOutput listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.textOutputs.add(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.addTextOutput(listener);
        }
    }

    public void removeTextOutput(TextOutput listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.textOutputs.remove(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.removeTextOutput(listener);
        }
    }

    /**
     * Same store-and-forward pattern as the other outputs.
     */
    public void addMetadataOutput(MetadataOutput listener) {
        if (isReleased() || listener == null) {
            return;
        }

        this.metadataOutputs.add(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.addMetadataOutput(listener);
        }
    }

    public void removeMetadataOutput(MetadataOutput listener) {
        if (isReleased() || listener == null) {
            return;
        }

        this.metadataOutputs.remove(listener);
        if (this.exoPlayer != null) {
            this.exoPlayer.removeMetadataOutput(listener);
        }
    }

    /**
     * Attached to the current media source with the main-thread handler; prepare moves it to each
     * later source.
     */
    public void addMediaSourceListener(MediaSourceEventListener listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.mediaSourceListeners.add(listener);

        // If the media source hasn't been handed over
        // to the player yet, listener will be added when "prepare" is called.
        if (this.mediaSource != null) {
            this.mediaSource.addEventListener(this.handler, listener);
        }
    }

    /**
     * Also detached from the current source, so it stops receiving that source's events right
     * away.
     */
    public void removeMediaSourceListener(MediaSourceEventListener listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.mediaSourceListeners.remove(listener);
        if (this.mediaSource != null) {
            this.mediaSource.removeEventListener(listener);
        }
    }

    /**
     * Registered on the current DRM manager, if one is set, and reattached by attachListeners
     * after each rebuild.
     */
    public void addDrmSessionListener(DefaultDrmSessionEventListener listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.drmSessionListeners.add(listener);
        if (this.drmSessionManager != null) {
            this.drmSessionManager.addListener(this.handler, listener);
        }
    }

    /**
     * Removed from the current manager only; releasePlayer is what detaches listeners from a
     * replaced manager.
     */
    public void removeDrmSessionListener(DefaultDrmSessionEventListener listener) {
        if (isReleased() || listener == null) {
            return;
        }
        this.drmSessionListeners.remove(listener);
        if (this.drmSessionManager != null) {
            this.drmSessionManager.removeListener(listener);
        }
    }

    /**
     * Clearing surface makes createPlayer restore this holder on a rebuild.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.surface = null;
        if (this.exoPlayer != null) {
            this.exoPlayer.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    /**
     * Clearing surfaceHolder makes createPlayer restore this surface on a rebuild.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        this.surfaceHolder = null;
        if (exoPlayer != null) {
            this.exoPlayer.setVideoSurface(surface);
        }
    }

    /**
     * The provider is queried on every getStartPosition and getEndPosition call; passing null goes
     * back to buffered positions.
     */
    public void setTimeRangeProvider(TimeRangeProvider timeRangeProvider) {
        this.timeRangeProvider = timeRangeProvider;
    }
}
