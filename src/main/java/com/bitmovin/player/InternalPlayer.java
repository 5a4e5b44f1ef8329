/*
 * Plays IMA ads through a loadAd then playAd sequence. loadAd only records the URL, and playAd
 * prepares the engine for it unless that URL is already prepared. The playing and paused flags
 * move between idle, playing and paused, and each transition tells every IMA callback; stopAd
 * returns to idle silently and forgets the prepared URL. Engine end and error events come back
 * through the track listener. Size and first-frame events come through the analytics listener and
 * go to this player's own dispatcher.
 */
package com.bitmovin.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bitmovin.player.api.event.data.RenderFirstFrameEvent;
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.api.event.listener.OnRenderFirstFrameListener;
import com.bitmovin.player.api.event.listener.OnVideoSizeChangedListener;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.network.datasource.OfflineDataSourceFactory;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.TrackChangeListener;
import com.bitmovin.player.playback.analytics.AnalyticsEventListener;
import com.bitmovin.player.services.events.DefaultEventDispatcher;
import com.bitmovin.player.services.events.EventDispatcher;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad video player IMA plays ads on: its own {@link PlaybackEngine}, apart from the content's.
 * The ad media is prepared when it is played; the end or failure of an ad goes to the IMA
 * callbacks, the video size and first frame to the player event listeners added here.
 */
public class InternalPlayer implements VideoAdPlayer {
    private final Context context;
    private final PlaybackEngine engine;
    private final EventDispatcher eventDispatcher = new DefaultEventDispatcher();
    /**
     * Copy-on-write, so a callback may add or remove callbacks while the others are being
     * notified.
     */
    private final List<VideoAdPlayerCallback> callbacks = new CopyOnWriteArrayList<>();

    private String adUrl;
    /**
     * The URL the engine was last prepared with; it is null before the first playAd and after
     * stopAd.
     */
    private String preparedUrl;
    private boolean playing = false;
    private boolean paused = false;
    private boolean muted = false;
    /**
     * A percentage; the engine gets volume / 100f, so 50 becomes 0.5.
     */
    private int volume = 100;

    private final TrackChangeListener playerListener = new TrackChangeListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The end is reported only for an ad that was playing; a paused or stopped ad gives no
            // onEnded.
            if (playbackState != Player.STATE_ENDED || !playing) {
                return;
            }
            // Cleared before notifying, so a callback that calls playAd sets it again and the loop
            // below sees that.
            playing = false;
            for (VideoAdPlayerCallback callback : callbacks) {
                // A callback may start the next ad at once; the rest are not told that it ended.
                if (playing) break;
                callback.onEnded();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Every engine error stops the ad and reports onError to all callbacks.
            fail();
        }
    };

    private final AnalyticsEventListener analyticsListener = new AnalyticsEventListener() {
        @Override
        public void onVideoSizeChanged(AnalyticsListener.EventTime time, int width, int height,
                                       int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The ratio is width times pixel aspect over height. For example, 1440x1080 with a
            // pixel ratio of 4/3 gives 16/9, and a zero height gives 1.
            float aspectRatio = height != 0 ? width * pixelWidthHeightRatio / height : 1f;
            eventDispatcher.dispatch(OnVideoSizeChangedListener.class, new VideoSizeChangedEvent(width, height, aspectRatio));
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Surface surface) {
            eventDispatcher.dispatch(OnRenderFirstFrameListener.class, new RenderFirstFrameEvent());
        }
    };

    public InternalPlayer(Context context) {
        this.context = context;
        this.engine = new PlaybackEngine(context, new DefaultTrackSelector(), new LoadControl() { });
        engine.addPlayerListener(playerListener);
        engine.addAnalyticsListener(analyticsListener);
        // Ads carry no DRM; this creates the engine's player.
        engine.setDrmSessionManager(null);
    }

    public void setSurface(SurfaceHolder surfaceHolder) {
        engine.setSurfaceHolder(surfaceHolder);
    }

    public void addEventListener(EventListener listener) {
        eventDispatcher.addListener(listener);
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void loadAd(String url) {
        adUrl = url;
    }

    @Override
    public void playAd() {
        // playAd before any loadAd does nothing and calls no callback.
        if (adUrl == null) {
            return;
        }
        // Only a new URL is prepared. Playing the same URL again just sets play-when-ready, unless
        // stopAd has cleared preparedUrl.
        if (!adUrl.equals(preparedUrl)) {
            MediaSource mediaSource;
            try {
                mediaSource = createMediaSource(adUrl);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException while building the source ends in fail, which
                // reports onError; no onPlay follows.
                fail();
                return;
            }
            preparedUrl = adUrl;
            engine.prepare(mediaSource);
        }
        engine.setPlayWhenReady(true);
        playing = true;
        paused = false;
        // onPlay goes out on every successful playAd, also when the prepared source is reused.
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onPlay();
        }
    }

    @Override
    public void pauseAd() {
        // Pausing needs a playing ad. paused is set only here, so resumeAd works only after a
        // pause.
        if (!playing) {
            return;
        }
        engine.setPlayWhenReady(false);
        playing = false;
        paused = true;
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onPause();
        }
    }

    @Override
    public void resumeAd() {
        if (!paused) {
            return;
        }
        engine.setPlayWhenReady(true);
        playing = true;
        paused = false;
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onResume();
        }
    }

    /**
     * Stops without telling the callbacks: whoever stops an ad already knows it ended.
     */
    @Override
    public void stopAd() {
        // Clearing preparedUrl makes the next playAd prepare its URL afresh, even if it is the
        // same one.
        engine.stop();
        preparedUrl = null;
        playing = false;
        paused = false;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Not ready before any ad is prepared, after a stop, and while the engine has no duration.
        if (preparedUrl == null || engine.getDuration() == C.TIME_UNSET) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        // Both values are in the engine's milliseconds.
        return new VideoProgressUpdate(engine.getCurrentPosition(), engine.getDuration());
    }

    public void destroy() {
        // Callbacks are dropped before release, so none is called from this player afterwards.
        callbacks.clear();
        engine.release();
    }

    public void mute() {
        muted = true;
        // The volume field is kept, so unmute restores the last setting.
        engine.setVolume(0);
    }

    public void unmute() {
        muted = false;
        engine.setVolume(volume / 100f);
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        // While muted, the value is only stored and unmute applies it.
        if (!muted) {
            engine.setVolume(volume / 100f);
        }
    }

    public int getVolume() {
        return volume;
    }

    public double getVideoBufferLength() {
        return toBufferLength(engine.getStartPosition());
    }

    public double getAudioBufferLength() {
        return toBufferLength(engine.getEndPosition());
    }

    /**
     * The engine's buffered positions are in microseconds, its current position in milliseconds.
     */
    private double toBufferLength(long bufferedPositionUs) {
        // Example: 12,500,000 µs buffered at a position of 10,000 ms gives 12.5 − 10 = 2.5
        // seconds.
        return bufferedPositionUs / 1000000d - engine.getCurrentPosition() / 1000d;
    }

    private void fail() {
        // The ad is stopped first, so isPlaying is already false when the callbacks hear onError.
        stopAd();
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onError();
        }
    }

    /**
     * The media type is told by the URL, as for a source item; an URL of no known type fails.
     */
    private MediaSource createMediaSource(String url) {
        // Ads load with a user agent built from the app's package name.
        DataSource.Factory dataSourceFactory = new OfflineDataSourceFactory(context,
                Util.getUserAgent(context, context.getApplicationInfo().packageName), null);
        Uri uri = Uri.parse(url);
        // DASH, HLS and Smooth each get their own source type; any other type plays through the
        // extractor source.
        switch (new SourceItem(url).getType()) {
            case DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case SMOOTH:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }
}
