/*
 * Tracks playback over a PlaybackEngine and turns it into player events: ready, play, playing,
 * paused, stall, seek, time shift, finished, mute and volume. Commands act on the engine and
 * dispatch their own events. Engine callbacks feed onPlaybackStateChanged, which compares each
 * report with the stored flags and emits only real transitions. Engine listeners are attached when
 * a source loads and detached when it unloads or the service stops. Every command returns early
 * while no source is loaded. reset clears the state flags but keeps muted, volume, the manifests
 * and playingEmitted.
 */
package com.bitmovin.player.services.playback;

import android.view.Surface;

import com.bitmovin.player.api.ErrorCodes;
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.data.DroppedVideoFramesEvent;
import com.bitmovin.player.api.event.data.DvrWindowExceededEvent;
import com.bitmovin.player.api.event.data.MutedEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent;
import com.bitmovin.player.api.event.data.SeekEvent;
import com.bitmovin.player.api.event.data.SeekedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.StallEndedEvent;
import com.bitmovin.player.api.event.data.StallStartedEvent;
import com.bitmovin.player.api.event.data.TimeShiftEvent;
import com.bitmovin.player.api.event.data.TimeShiftedEvent;
import com.bitmovin.player.api.event.data.UnmutedEvent;
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent;
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener;
import com.bitmovin.player.api.event.listener.OnDroppedVideoFramesListener;
import com.bitmovin.player.api.event.listener.OnDvrWindowExceededListener;
import com.bitmovin.player.api.event.listener.OnMutedListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnPlayingListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnRenderFirstFrameListener;
import com.bitmovin.player.api.event.listener.OnSeekListener;
import com.bitmovin.player.api.event.listener.OnSeekedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnStallEndedListener;
import com.bitmovin.player.api.event.listener.OnStallStartedListener;
import com.bitmovin.player.api.event.listener.OnTimeShiftListener;
import com.bitmovin.player.api.event.listener.OnTimeShiftedListener;
import com.bitmovin.player.api.event.listener.OnUnmutedListener;
import com.bitmovin.player.api.event.listener.OnVideoSizeChangedListener;
import com.bitmovin.player.config.PlaybackConfiguration;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.TrackChangeListener;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.error.ErrorService;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.events.EventQueue;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;
import com.bitmovin.player.util.PlayerUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaybackService extends ScopedService implements CastPlaybackControls
{
    // region -- fields
    private static final Logger logger = LoggerFactory.getLogger(PlaybackService.class);

    private PlaybackEngine player;

    private boolean stalled = false;
    private boolean playing = false;
    private boolean paused = false;
    private boolean playbackFinished = false;
    /**
     * The last engine state seen, as an ExoPlayer STATE_* value. 0 matches no state, so the first
     * report after a reset always counts as a change.
     */
    private int playbackState = 0;
    /**
     * Set when the live position leaves the DVR window. The listener or the next play call uses it
     * to jump back to live.
     */
    private boolean dvrWindowExceeded = false;
    private boolean muted = false;
    /**
     * Volume on a 0..100 scale. It is kept while muted so that unmute can restore it.
     */
    private int volume = 100;
    /**
     * At most one of the two manifests is set at a time; isLive reads whichever one it is.
     */
    private DashManifest dashManifest;
    private HlsManifest hlsManifest;
    private boolean sourceLoaded = false;
    /**
     * Whether a Playing event has gone out since the last play call. play clears it, so a later
     * READY report can emit Playing.
     */
    private boolean playingEmitted;
    private boolean ready = false;
    /**
     * Running total since the last reset.
     */
    private int droppedVideoFrames;

    private TrackChangeListener timelineListener = new TrackChangeListener()
    {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
        {
            // Setting one manifest clears the other, so isLive never reads a stale type. Other
            // manifest types leave both unchanged.
            if (manifest instanceof DashManifest)
            {
                hlsManifest = null;
                dashManifest = (DashManifest) manifest;
            }
            else if (manifest instanceof HlsManifest)
            {
                dashManifest = null;
                hlsManifest = (HlsManifest) manifest;
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            onPlaybackStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error)
        {
            if (getErrorService() == null)
            {
                return;
            }

            // Only source errors are reported from here.
            if (error.type == ExoPlaybackException.TYPE_SOURCE)
            {
                getErrorService().emitError(ErrorCodes.SOURCE_ERROR);
            }
        }

        @Override
        public void onSeekProcessed()
        {
            // A finished seek on a live stream is reported as TimeShifted, pairing with the
            // TimeShift event that setTimeShift dispatches.
            if (isLive())
            {
                getEventEmitter().dispatch(OnTimeShiftedListener.class, new TimeShiftedEvent());
            }
            else
            {
                    getEventEmitter().dispatch(OnSeekedListener.class, new SeekedEvent());
            }
        }
    };

    private com.bitmovin.player.playback.analytics.AnalyticsEventListener analyticsListener = new com.bitmovin.player.playback.analytics.AnalyticsEventListener()
    {
        @Override
        public void onDroppedVideoFrames(AnalyticsListener.EventTime time, int droppedVideoFrames, long elapsedMs)
        {
            // The total accumulates, while the event carries only this report's count.
            PlaybackService.this.droppedVideoFrames += droppedVideoFrames;

            getEventEmitter().dispatch(OnDroppedVideoFramesListener.class, new DroppedVideoFramesEvent(
                droppedVideoFrames, PlayerUtils.millisToSeconds(elapsedMs)));
        }

        @Override
        public void onVideoSizeChanged(AnalyticsListener.EventTime time, int width, int height,
                                       int unappliedRotationDegrees, float pixelWidthHeightRatio)
        {
            // Defaults to 1 when the height is 0, to avoid dividing by zero. For example,
            // 1920x1080 with pixel ratio 1.0 gives 1920 * 1.0 / 1080 ≈ 1.78.
            float aspectRatio = 1f;

            if (height != 0)
            {
                aspectRatio = width * pixelWidthHeightRatio / height;
            }

            getEventEmitter().dispatch(OnVideoSizeChangedListener.class, new VideoSizeChangedEvent(
                width, height, aspectRatio));
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Surface surface)
        {
            getEventEmitter().dispatch(OnRenderFirstFrameListener.class, new RenderFirstFrameEvent());
        }
    };

    private OnConfigurationUpdatedListener configurationUpdatedListener = new OnConfigurationUpdatedListener()
    {
        @Override
        public void onConfigurationUpdated(ConfigurationUpdatedEvent event)
        {
            // Only player or playback configuration can change mute or autoplay, so other updates
            // are ignored.
            if (!(event.getConfiguration() instanceof PlayerConfiguration) &&
                !(event.getConfiguration() instanceof PlaybackConfiguration))
            {
                return;
            }

            PlaybackService.this.applyConfiguration();
        }
    };

    private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener()
    {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event)
        {
            // Marks the source as gone first, so commands return early from here on. It then
            // detaches the engine listeners and clears the flags.
            sourceLoaded = false;
            player.removePlayerListener(timelineListener);
            player.removeAnalyticsListener(analyticsListener);

            PlaybackService.this.reset();
        }
    };

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener()
    {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event)
        {
            sourceLoaded = true;

            // reset runs before the state is replayed, so that report compares against state 0 and
            // can emit Ready.
            PlaybackService.this.reset();
            player.addPlayerListener(timelineListener);
            player.addAnalyticsListener(analyticsListener);
            // Replays the engine's current state, since it may already be past buffering when the
            // listeners are added.
            PlaybackService.this.onPlaybackStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
            // Applied last, once sourceLoaded is true, because mute and play return early without
            // a source.
            applyConfiguration();
        }
    };

    private OnDvrWindowExceededListener dvrWindowExceededListener = new OnDvrWindowExceededListener()
    {
        @Override
        public void onDvrWindowExceeded(DvrWindowExceededEvent event)
        {
            dvrWindowExceeded = true;
            // While paused, the flag stays set and the next play call performs the jump to live.
            if (playing)
            {
                seekToLive();
            }
        }
    };
    // endregion

    // region -- methods
    public PlaybackService(ScopedServices scopedServices, PlaybackEngine player)
    {
        super(CastPlaybackControls.class, scopedServices);

        this.player = player;
    }

    @Override
    public void start()
    {
        super.start();

        getEventEmitter().addListener(dvrWindowExceededListener);
        getEventEmitter().addListener(configurationUpdatedListener);
        getEventEmitter().addListener(sourceUnloadedListener);
        getEventEmitter().addListener(sourceLoadedListener);

        // Clears flags from any earlier run. Engine listeners are only added once a source loads.
        reset();
    }

    private void applyConfiguration()
    {
        PlaybackConfiguration configuration = this.getConfigService()
            .getPlayerConfiguration().getPlaybackConfiguration();

        // Only turns mute on; a configuration with muted false does not unmute.
        if (configuration.getMuted())
        {
            mute();
        }

        if (configuration.getAutoplayEnabled())
        {
            play();
        }
    }

    private void reset()
    {
        this.stalled = false;
        this.playing = false;
        this.paused = false;
        this.playbackFinished = false;
        this.playbackState = 0;
        this.droppedVideoFrames = 0;
        this.dvrWindowExceeded = false;
        this.ready = false;
    }

    /**
     * Events are queued and flushed together at the end, after this.playbackState holds the new
     * value. For example, playing content that buffers and then becomes ready with playWhenReady
     * true gives StallStarted on BUFFERING and StallEnded on READY.
     */
    private void onPlaybackStateChanged(boolean playWhenReady, int playbackState)
    {
        EventQueue eventQueue = new EventQueue(getEventEmitter());
        boolean wasPlaying;
        boolean wasPaused;

        // A stall ends only when leaving BUFFERING while still set to play, and only if
        // StallStarted was sent. pause ends stalls itself.
        if (this.playbackState == ExoPlayer.STATE_BUFFERING
            && playbackState != this.playbackState
            && playWhenReady && stalled)
        {
            stalled = false;
            eventQueue.enqueue(OnStallEndedListener.class, new StallEndedEvent());
        }

        switch (playbackState)
        {
            case ExoPlayer.STATE_BUFFERING:
                // Buffering while paused is not treated as a stall.
                if (playWhenReady)
                {
                    stalled = true;
                    eventQueue.enqueue(OnStallStartedListener.class, new StallStartedEvent());
                }
                break;
            case ExoPlayer.STATE_READY:
                wasPlaying = this.playing;
                wasPaused = this.paused;

                // In READY, playWhenReady alone decides between playing and paused.
                this.playing = playWhenReady;
                this.paused = !this.playing;

                if (!ready)
                {
                    ready = true;
                    eventQueue.enqueue(OnReadyListener.class, new ReadyEvent());
                }

                // Runs when playback starts without play() having already set playing, so Play is
                // never sent twice for one start.
                if (this.playing != wasPlaying && this.playing)
                {
                    eventQueue.enqueue(OnPlayListener.class, new PlayEvent(
                        getPlaybackInfo().getCurrentTime()));
                    eventQueue.enqueue(OnPlayingListener.class, new PlayingEvent(getPlaybackInfo().getCurrentTime()));
                    playingEmitted = true;
                }
                else if (this.paused != wasPaused && this.paused && wasPlaying)
                {
                    eventQueue.enqueue(OnPausedListener.class, new PausedEvent(
                        getPlaybackInfo().getCurrentTime()));
                }

                // Completes a play() call. play sends Play and clears playingEmitted; when the
                // engine then reaches READY from another state, Playing is sent once. Example:
                // play during buffering gives Play at once and Playing on READY.
                if (this.playbackState != playbackState && this.playing && wasPlaying && !playingEmitted)
                {
                    eventQueue.enqueue(OnPlayingListener.class, new PlayingEvent(getPlaybackInfo().getCurrentTime()));
                    playingEmitted = true;
                }
                break;
            case ExoPlayer.STATE_ENDED:
                this.playing = false;
                this.paused = false;
                this.playbackFinished = true;

                // Once: pausing ended content (as a post-roll does) reports the ended state again.
                if (this.playbackState != playbackState)
                {
                    eventQueue.enqueue(OnPlaybackFinishedListener.class, new PlaybackFinishedEvent());
                }
                break;
        }

        this.playbackState = playbackState;

        eventQueue.flush();
    }

    @Override
    public void stop()
    {
        super.stop();

        getEventEmitter().removeListener(dvrWindowExceededListener);
        getEventEmitter().removeListener(configurationUpdatedListener);
        getEventEmitter().removeListener(sourceUnloadedListener);
        getEventEmitter().removeListener(sourceLoadedListener);

        player.removePlayerListener(timelineListener);
        player.removeAnalyticsListener(analyticsListener);
    }

    @Override
    public void play()
    {
        if (!sourceLoaded)
        {
            return;
        }

        double playbackPosition;

        // Restarting finished content seeks to 0 first. seek skips its Seek event because
        // playbackFinished is still true at that point.
        if (playbackFinished)
        {
            seek(0);
            playbackFinished = false;
        }

        player.setPlayWhenReady(true);

        // Play is dispatched here, before the engine reports READY. Clearing playingEmitted lets
        // onPlaybackStateChanged send the matching Playing later.
        if (!playing)
        {
            playing = true;
            paused = false;
            playbackPosition = getPlaybackInfo().getCurrentTime();

            // A DVR overflow noticed while paused is resolved on resume.
            if (dvrWindowExceeded)
            {
                seekToLive();
            }

            getEventEmitter().dispatch(OnPlayListener.class, new PlayEvent(playbackPosition));
            playingEmitted = false;
        }

        // Resuming into an engine that is buffering counts as a stall.
        if (player.getPlaybackState() == Player.STATE_BUFFERING)
        {
            stalled = true;
            getEventEmitter().dispatch(OnStallStartedListener.class, new StallStartedEvent());
        }
    }

    @Override
    public void pause()
    {
        if (!sourceLoaded)
        {
            return;
        }

        double playbackPosition;

        player.setPlayWhenReady(false);

        // Pausing ends any current stall, because the state handler ends stalls only while
        // playWhenReady is true.
        if (stalled)
        {
            stalled = false;
            getEventEmitter().dispatch(OnStallEndedListener.class, new StallEndedEvent());
        }

        if (!paused)
        {
            paused = true;
            playing = false;
            playbackPosition = getPlaybackInfo().getCurrentTime();

            getEventEmitter().dispatch(OnPausedListener.class, new PausedEvent(playbackPosition));
        }
    }

    @Override
    public void seek(double position)
    {
        if (!sourceLoaded)
        {
            return;
        }

        // Live streams are moved with setTimeShift; seek does nothing for them.
        if (isLive())
        {
            return;
        }

        if (!playbackFinished)
        {
            double from = getPlaybackInfo().getCurrentTime();
            getEventEmitter().dispatch(OnSeekListener.class, new SeekEvent(from, position));
        }

        // Converts seconds to milliseconds with rounding; for example, 12.3456 s becomes 12346 ms.
        player.seekTo(Math.round(position * 1000));
    }

    @Override
    public void setTimeShift(double offset)
    {
        if (!sourceLoaded)
        {
            return;
        }

        if (!isLive())
        {
            return;
        }

        // The lowest offset allowed; smaller offsets are raised to it below.
        double minOffset = getPlaybackInfo().getMaxTimeShift();

        // A positive value is read as a Unix time in seconds and turned into an offset from now,
        // capped at 0. For example, a time 30 s before now becomes -30.
        if (offset > 0)
        {
            // absolute time
            offset -= System.currentTimeMillis() / 1000d;

            if (offset > 0)
            {
                offset = 0;
            }
        }

        if (offset < minOffset)
        {
            // smaller than max timeshift
            offset = minOffset;
        }

        Timeline timeline = player.getTimeline();
        int windowCount = timeline.getWindowCount();

        // With no window yet, nothing is seeked, no event is sent and dvrWindowExceeded keeps its
        // value.
        if (windowCount > 0)
        {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);

            // The offset is applied to the window's default position. For example, a default of
            // 600 s with offset -30 gives 570 s.
            double position = window.getDefaultPositionMs() / 1000d + offset;

            getEventEmitter().dispatch(OnTimeShiftListener.class, new TimeShiftEvent(
                getPlaybackInfo().getCurrentTime(), position));

            // Truncates to whole milliseconds, unlike seek, which rounds.
            player.seekTo((long) (position * 1000));
            dvrWindowExceeded = false;
        }
    }

    @Override
    public void setPlaybackSpeed(float speed)
    {
        if (!sourceLoaded)
        {
            return;
        }

        // Zero and negative speeds are ignored. The current pitch is carried over to the new
        // parameters.
        if (speed <= 0)
        {
            return;
        }

        PlaybackParameters parameters = player.getPlaybackParameters();
        player.setPlaybackParameters(new PlaybackParameters(speed, parameters.pitch));
    }

    @Override
    public float getPlaybackSpeed()
    {
        return player.getPlaybackParameters().speed;
    }

    /**
     * Returns the seconds between the current time and an engine position given in microseconds.
     * TIME_END_OF_SOURCE stands for the end, so the duration is used. For example, 15,000,000 µs
     * at a current time of 10 s gives 5.0; without a source or time provider the result is 0.
     */
    private double toPositionSeconds(long bufferedPositionUs)
    {
        if (!sourceLoaded)
        {
            return 0;
        }

        PlaybackTimeProvider playbackInfo = getPlaybackInfo();

        if (playbackInfo == null)
        {
            return 0;
        }

        double bufferedPosition;

        if (bufferedPositionUs == C.TIME_END_OF_SOURCE)
        {
            bufferedPosition = playbackInfo.getDuration();
        }
        else
        {
            bufferedPosition = PlayerUtils.microsToSeconds(bufferedPositionUs);
        }

        return bufferedPosition - playbackInfo.getCurrentTime();
    }

    @Override
    public double getVideoBufferLength()
    {
        return toPositionSeconds(player.getStartPosition());
    }

    @Override
    public double getAudioBufferLength()
    {
        return toPositionSeconds(player.getEndPosition());
    }

    @Override
    public int getDroppedFrames()
    {
        return droppedVideoFrames;
    }

    @Override
    public boolean isMuted()
    {
        return muted;
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public boolean isPlaying()
    {
        return playing;
    }

    @Override
    public boolean isStalled()
    {
        return stalled;
    }

    @Override
    public void mute()
    {
        if (!sourceLoaded)
        {
            return;
        }

        if (!isMuted())
        {
            muted = true;
            player.setVolume(0);
            getEventEmitter().dispatch(OnMutedListener.class, new MutedEvent());
        }
    }

    @Override
    public void unmute()
    {
        if (!sourceLoaded)
        {
            return;
        }

        if (isMuted())
        {
            muted = false;
            // Restores the stored 0..100 volume as the engine's 0..1 gain; for example, 75 becomes
            // 0.75.
            player.setVolume(volume / 100.0f);
            getEventEmitter().dispatch(OnUnmutedListener.class, new UnmutedEvent());
        }
    }

    @Override
    public void setVolume(int value)
    {
        if (!sourceLoaded)
        {
            return;
        }

        // Clamps to 0..100; for example, 150 becomes 100 and -5 becomes 0.
        int newValue = Math.min(Math.max(value, 0), 100);

        // A positive value while muted unmutes at the new level. Setting 0 while muted stores 0
        // and stays muted.
        if (isMuted() && newValue > 0)
        {
            volume = newValue;
            unmute();
        }
        else if (newValue != getVolume())
        {
            volume = newValue;
            player.setVolume(volume / 100.0f);
        }
    }

    @Override
    public int getVolume()
    {
        return volume;
    }

    @Override
    public boolean isLive()
    {
        // DASH liveness comes from the dynamic flag. For HLS, an EVENT playlist is live, and an
        // untyped playlist is live only without an end tag. With no known manifest the stream is
        // not live.
        if (dashManifest != null)
        {
            return dashManifest.dynamic;
        }
        else if (hlsManifest != null)
        {
            // no end tag indicates live
            return hlsManifest.mediaPlaylist.playlistType == HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN ? !hlsManifest.mediaPlaylist.hasEndTag :
                hlsManifest.mediaPlaylist.playlistType == HlsMediaPlaylist.PLAYLIST_TYPE_EVENT;
        }
        return false;
    }

    private void seekToLive()
    {
        // Cleared up front, because setTimeShift clears it only when a timeline window exists.
        dvrWindowExceeded = false;
        // An offset of 0 is the window's default position itself.
        setTimeShift(0);
    }

    private EventDispatcher getEventEmitter()
    {
        // Services are looked up on each call rather than cached.
        return this.scopedServices.getService(EventDispatcher.class);
    }

    private PlaybackTimeProvider getPlaybackInfo()
    {
        return this.scopedServices.getService(PlaybackTimeProvider.class);
    }

    private ErrorService getErrorService()
    {
        return this.scopedServices.getService(ErrorService.class);
    }

    private PlayerSettings getConfigService()
    {
        return this.scopedServices.getService(PlayerSettings.class);
    }
    // endregion
}
