// Stand-in for ExoPlayer 2.8: a plain engine. It keeps the playback state, playWhenReady, a
// position that advances with the clock at the playback speed and stops at the duration of the
// prepared source's timeline, volume, speed and the track selection over the source's track
// groups, and calls its listeners on the main looper. It decodes and renders no audio or video;
// text and metadata renderers get the sample of their selected track and render at the position.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer, MediaSource.SourceInfoRefreshListener,
        TrackSelector.InvalidationListener {

    private static final long SOURCE_ERROR_CHECK_INTERVAL_MS = 100;

    private final Renderer[] renderers;
    private final TrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endOfMediaCheck = this::onEndOfMedia;
    private final Runnable sourceErrorCheck = this::checkSourceError;
    private final Runnable renderCheck = this::updateRenderers;
    private final ComponentListener componentListener = new ComponentListener();

    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AnalyticsListener> analyticsListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<TextOutput> textOutputs = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    @Nullable private Surface surface;
    @Nullable private SurfaceHolder surfaceHolder;

    @Nullable private MediaSource mediaSource;
    @Nullable private MediaPeriod mediaPeriod;
    private Timeline timeline = Timeline.EMPTY;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;

    /** The position at positionRealtimeMs; it advances from there while playing. */
    private long positionMs;
    private long positionRealtimeMs;

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        this.renderers = renderersFactory.createRenderers(handler, componentListener, componentListener);
        this.trackSelector = trackSelector;
        trackSelector.init(this);
    }

    // Listeners.

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    public void addTextOutput(TextOutput listener) {
        textOutputs.add(listener);
    }

    public void removeTextOutput(TextOutput listener) {
        textOutputs.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addMetadataOutput(MetadataOutput listener) {
        metadataOutputs.add(listener);
    }

    public void removeMetadataOutput(MetadataOutput listener) {
        metadataOutputs.remove(listener);
    }

    // Output settings.

    public void setVideoSurface(@Nullable Surface surface) {
        this.surface = surface;
        this.surfaceHolder = null;
    }

    public void setVideoSurfaceHolder(@Nullable SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.surface = null;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    // Transport.

    @Override
    public void prepare(MediaSource mediaSource) {
        releaseSource();
        this.mediaSource = mediaSource;
        timeline = Timeline.EMPTY;
        positionMs = 0;
        positionRealtimeMs = SystemClock.elapsedRealtime();
        setPlaybackState(STATE_BUFFERING);
        mediaSource.prepareSource(this);
        handler.post(sourceErrorCheck);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        scheduleEndOfMedia();
        updateRenderers();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        long durationMs = getDuration();
        long target = Math.max(0, positionMs);
        this.positionMs = durationMs == C.TIME_UNSET ? target : Math.min(target, durationMs);
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && (durationMs == C.TIME_UNSET || this.positionMs < durationMs)) {
            setPlaybackState(STATE_READY);
        }
        scheduleEndOfMedia();
        updateRenderers();
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        this.playbackParameters = playbackParameters != null ? playbackParameters : PlaybackParameters.DEFAULT;
        scheduleEndOfMedia();
        updateRenderers();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void stop() {
        positionMs = getCurrentPosition();
        releaseSource();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseSource();
        playbackState = STATE_IDLE;
        listeners.clear();
        analyticsListeners.clear();
        textOutputs.clear();
        videoListeners.clear();
        metadataOutputs.clear();
    }

    // State.

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public int getRendererCount() {
        return renderers.length;
    }

    @Override
    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        if (timeline.isEmpty()) {
            return C.TIME_UNSET;
        }
        return timeline.getWindow(0, new Timeline.Window()).getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        if (playbackState != STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - positionRealtimeMs;
        long position = positionMs + (long) (elapsedMs * playbackParameters.speed);
        long durationMs = getDuration();
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Nothing is loaded ahead: the whole window counts as buffered once it is known. */
    @Override
    public long getBufferedPosition() {
        long durationMs = getDuration();
        return durationMs == C.TIME_UNSET ? getCurrentPosition() : durationMs;
    }

    // Source and track selection callbacks.

    @Override
    public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
        handler.post(() -> handleSourceInfoRefreshed(source, timeline, manifest));
    }

    @Override
    public void onTrackSelectionsInvalidated() {
        handler.post(this::selectTracks);
    }

    private void handleSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
        if (source != mediaSource) {
            return;
        }
        boolean firstRefresh = mediaPeriod == null;
        this.timeline = timeline;
        if (firstRefresh && !timeline.isEmpty()) {
            positionMs = timeline.getWindow(0, new Timeline.Window()).getDefaultPositionMs();
            positionRealtimeMs = SystemClock.elapsedRealtime();
        }
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, manifest,
                    firstRefresh ? TIMELINE_CHANGE_REASON_PREPARED : TIMELINE_CHANGE_REASON_DYNAMIC);
        }
        if (firstRefresh) {
            handler.removeCallbacks(sourceErrorCheck);
            mediaPeriod = source.createPeriod(new MediaSource.MediaPeriodId(0));
            trackGroups = mediaPeriod.getTrackGroups();
            selectTracks();
            setPlaybackState(STATE_READY);
        }
        scheduleEndOfMedia();
    }

    private void selectTracks() {
        if (mediaPeriod == null) {
            return;
        }
        TrackSelectionArray trackSelections = trackSelector.selectTracks(renderers, trackGroups);
        for (int i = 0; i < renderers.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            int groupIndex = selection != null ? trackGroups.indexOf(selection.getTrackGroup()) : C.INDEX_UNSET;
            renderers[i].setSample(selection != null ? selection.getSelectedFormat() : null,
                    groupIndex != C.INDEX_UNSET ? mediaPeriod.getSample(groupIndex) : null);
        }
        updateRenderers();
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
        AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(),
                timeline, 0, getCurrentPosition());
        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            if (selection == null) {
                continue;
            }
            Format format = selection.getSelectedFormat();
            int trackType = renderers[i].getTrackType();
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onDecoderInputFormatChanged(eventTime, trackType, format);
            }
            if (trackType == C.TRACK_TYPE_VIDEO && format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                for (AnalyticsListener listener : analyticsListeners) {
                    listener.onVideoSizeChanged(eventTime, format.width, format.height, 0, 1f);
                }
                for (VideoListener listener : videoListeners) {
                    listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            }
        }
    }

    private void checkSourceError() {
        if (mediaSource == null || mediaPeriod != null) {
            return;
        }
        try {
            mediaSource.maybeThrowSourceInfoRefreshError();
            handler.postDelayed(sourceErrorCheck, SOURCE_ERROR_CHECK_INTERVAL_MS);
        } catch (IOException e) {
            stop();
            ExoPlaybackException error = ExoPlaybackException.createForSource(e);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        }
    }

    private void scheduleEndOfMedia() {
        handler.removeCallbacks(endOfMediaCheck);
        long durationMs = getDuration();
        if (playbackState != STATE_READY || !playWhenReady || durationMs == C.TIME_UNSET) {
            return;
        }
        long remainingMs = (long) ((durationMs - getCurrentPosition()) / playbackParameters.speed);
        handler.postDelayed(endOfMediaCheck, Math.max(0, remainingMs));
    }

    private void onEndOfMedia() {
        long durationMs = getDuration();
        if (durationMs == C.TIME_UNSET || playbackState != STATE_READY) {
            return;
        }
        if (getCurrentPosition() < durationMs) {
            scheduleEndOfMedia();
            return;
        }
        positionMs = durationMs;
        setPlaybackState(STATE_ENDED);
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) {
            return;
        }
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        this.playbackState = playbackState;
        updateRenderers();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Renders at the position, and again when playback reaches the next position a renderer has work at. */
    private void updateRenderers() {
        handler.removeCallbacks(renderCheck);
        long positionUs = C.msToUs(getCurrentPosition());
        long nextUs = C.TIME_END_OF_SOURCE;
        for (Renderer renderer : renderers) {
            long rendererNextUs = renderer.render(positionUs);
            if (rendererNextUs != C.TIME_END_OF_SOURCE && (nextUs == C.TIME_END_OF_SOURCE || rendererNextUs < nextUs)) {
                nextUs = rendererNextUs;
            }
        }
        if (nextUs != C.TIME_END_OF_SOURCE && playbackState == STATE_READY && playWhenReady) {
            long delayMs = (long) Math.ceil((nextUs - positionUs) / 1000.0 / playbackParameters.speed);
            handler.postDelayed(renderCheck, Math.max(1, delayMs));
        }
    }

    private void releaseSource() {
        handler.removeCallbacks(endOfMediaCheck);
        handler.removeCallbacks(sourceErrorCheck);
        for (Renderer renderer : renderers) {
            renderer.setSample(null, null);
        }
        updateRenderers();
        if (mediaSource != null) {
            if (mediaPeriod != null) {
                mediaSource.releasePeriod(mediaPeriod);
            }
            mediaSource.releaseSource(this);
        }
        mediaSource = null;
        mediaPeriod = null;
        trackGroups = TrackGroupArray.EMPTY;
    }

    /** Passes the renderers' output on to the player's listeners. */
    private final class ComponentListener implements TextOutput, MetadataOutput {

        @Override
        public void onCues(List<Cue> cues) {
            for (TextOutput output : textOutputs) {
                output.onCues(cues);
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
            for (MetadataOutput output : metadataOutputs) {
                output.onMetadata(metadata);
            }
        }
    }
}
