/*
 * Runs ad playback next to the main content. When a source loads, it reads the configured ad
 * schedule, builds the ad components on first use and hands each AdItem to the scheduler. The
 * components are a hidden ad surface, a separate InternalPlayer, an IMA AdDisplayContainer, the
 * requester, the playback controller and the scheduler. Unloading the source or stopping the
 * service tears them all down, so the next load rebuilds them. AdControl calls go to the
 * controller or the ad player and return false or zero when nothing is built. The ad view is shown
 * and hidden from the ad player's first-frame, resume, end and error callbacks.
 */
package com.bitmovin.player.services.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bitmovin.player.InternalPlayer;
import com.bitmovin.player.api.event.data.AdBreakFinishedEvent;
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent;
import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener;
import com.bitmovin.player.api.event.listener.OnRenderFirstFrameListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnVideoSizeChangedListener;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public class AdsService extends ScopedService implements AdControl {

    /**
     * Built in createAdViews and shared by the ad player and the requester; null whenever ads are
     * released.
     */
    private AdDisplayContainer adDisplayContainer;
    /**
     * Set by the source listeners; addAd ignores new ads while this is false.
     */
    private boolean sourceLoaded = false;
    private ImaAdRequester imaAdRequester;
    private AdScheduler scheduler;
    private AdPlaybackController playbackController;
    private InternalPlayer player;
    /**
     * Host view set through setAdContainer; may be null, in which case the ad layout is built but
     * stays detached until a host is set.
     */
    private ViewGroup adContainer;

    private Context context;
    private Handler mainHandler;

    /**
     * Black frame holding the ad surface; it is inserted at index 0 of the host so it sits beneath
     * the host's other children.
     */
    private AspectRatioFrameLayout aspectRatioLayout;
    private SurfaceView surfaceView;


    /**
     * Marks the source loaded and schedules the configured ads, building the ad components if they
     * do not exist yet.
     */
    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            sourceLoaded = true;

            scheduleAds();
        }
    };

    /**
     * Clears the flag and tears down every ad component, so the next source load rebuilds them
     * from scratch.
     */
    private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event) {
            sourceLoaded = false;

            releaseAds();
        }
    };

    /**
     * Stops the ad player each time an ad break finishes.
     */
    private OnAdBreakFinishedListener adBreakFinishedListener = new OnAdBreakFinishedListener() {
        @Override
        public void onAdBreakFinished(AdBreakFinishedEvent event) {
            player.stopAd();
        }
    };

    /**
     * The ad layout becomes visible only once the ad player renders its first frame, so it stays
     * hidden while an ad is loading.
     */
    private OnRenderFirstFrameListener renderFirstFrameListener = new OnRenderFirstFrameListener() {
        @Override
        public void onRenderFirstFrame(RenderFirstFrameEvent event) {
            showAdView();
        }
    };

    /**
     * Only resume, end and error change visibility; the other callbacks do nothing.
     */
    private VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
        }

        public void onVolumeChanged(int percentage) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
            showAdView();
        }

        public void onLoaded() {

        }

        @Override
        public void onEnded() {
            hideAdView();
        }

        @Override
        public void onError() {
            hideAdView();
        }
    };

    /**
     * Keeps the ad frame's aspect ratio matched to the ad video; ignored once the views are
     * released.
     */
    private OnVideoSizeChangedListener videoSizeChangedListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(VideoSizeChangedEvent event) {
            if (aspectRatioLayout != null) {
                aspectRatioLayout.setAspectRatio(event.getAspectRatio());
            }
        }
    };

    public AdsService(ScopedServices scopedServices, Context context) {
        // Registered under AdControl.class, so lookups for AdControl return this service.
        super(AdControl.class, scopedServices);

        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true only when the IMA AdsLoader class can be loaded; a ClassNotFoundException
     * yields false.
     */
    public static boolean isImaAvailable() {
        try {
            if (Class.forName("com.google.ads.interactivemedia.v3.api.AdsLoader") != null) {
                return true;
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void start() {
        // The event dispatcher must already be reachable in this scope or in GLOBAL, since
        // getEventService is dereferenced directly.
        super.start();

        getEventService().addListener(sourceLoadedListener);
        getEventService().addListener(sourceUnloadedListener);
        getEventService().addListener(adBreakFinishedListener);
    }

    @Override
    public void stop() {
        // Listeners are removed before the teardown so that a late source event cannot rebuild
        // components while they are being released.
        getEventService().removeListener(sourceLoadedListener);
        getEventService().removeListener(sourceUnloadedListener);
        getEventService().removeListener(adBreakFinishedListener);

        releaseAds();

        super.stop();
    }

    /**
     * An empty schedule returns before anything is built. Otherwise the components are built once
     * and reused, and each AdItem gets its own ScheduledAd in the scheduler.
     */
    private void scheduleAds() {
        AdItem[] ads = getConfigService().getPlayerConfiguration().getAdvertisingConfiguration().getSchedule();

        if (ads.length == 0) {
            return;
        }

        // Components left over from an earlier load are reused; after a release they are rebuilt.
        if (!areAdComponentsReady()) {
            createAdViews();
        }

        for (AdItem adItem : ads) {
            ScheduledAd scheduledAd = new ScheduledAd(adItem);
            scheduler.scheduleAd(scheduledAd);
        }
    }

    /**
     * Builds in dependency order: the surface exists before the player draws to it, the IMA
     * container needs the player, the requester needs the container, and the scheduler needs both
     * the requester and the controller.
     */
    private void createAdViews() {
        FrameLayout.LayoutParams aspectRatioLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );

        aspectRatioLayout = new AspectRatioFrameLayout(context);
        aspectRatioLayout.setBackgroundColor(Color.BLACK);
        aspectRatioLayout.setLayoutParams(aspectRatioLayoutParams);

        surfaceView = new SurfaceView(context);
        // Puts the ad surface in the media-overlay layer so it draws above another video surface
        // in the same window.
        surfaceView.setZOrderMediaOverlay(true);

        // Starts hidden; showAdView reveals it once the ad player renders its first frame.
        aspectRatioLayout.setVisibility(View.INVISIBLE);
        aspectRatioLayout.addView(surfaceView);

        player = new InternalPlayer(context);
        player.setSurface(surfaceView.getHolder());
        player.addCallback(videoAdPlayerCallback);
        player.addEventListener(videoSizeChangedListener);
        player.addEventListener(renderFirstFrameListener);

        // Without a host the layout stays detached; setAdContainer attaches it later and also
        // points the IMA container at the host.
        if (adContainer != null) {
            adContainer.addView(aspectRatioLayout, 0);
        }

        adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();

        if (adContainer != null) {
            adDisplayContainer.setAdContainer(adContainer);
        }

        adDisplayContainer.setPlayer(player);

        imaAdRequester = new ImaAdRequester(scopedServices, adDisplayContainer, context);
        playbackController = new AdPlaybackController(scopedServices);
        scheduler = new AdScheduler(scopedServices, imaAdRequester, playbackController);
    }

    /**
     * Tears down the components and nulls every field, so areAdComponentsReady then reports false
     * and the next schedule rebuilds them. Each step is null-guarded, so a second call, or a call
     * before anything was built, passes over the missing parts.
     */
    private void releaseAds() {
        if (imaAdRequester != null) {
            imaAdRequester.release();
        }
        imaAdRequester = null;

        if (scheduler != null) {
            // Pending ads are cleared before the scheduler is destroyed.
            scheduler.clear();
            scheduler.destroy();
        }
        scheduler = null;

        if (playbackController != null) {
            playbackController.release();
        }
        playbackController = null;

        if (adDisplayContainer != null) {
            // Detaches the ad player from the IMA container before the player is destroyed.
            adDisplayContainer.setPlayer(null);
        }
        adDisplayContainer = null;

        if (player != null) {
            player.destroy();
        }
        player = null;

        // Only the layout is detached; the host reference is kept, so a rebuild inserts the new
        // layout into the same host.
        if (adContainer != null) {
            adContainer.removeView(aspectRatioLayout);
        }
        aspectRatioLayout = null;

        surfaceView = null;
    }

    /**
     * Moves the ad layout from the old host to the new one and points the IMA container at the new
     * host; a null argument only detaches. Example: switching from host A to host B removes the
     * layout from A, then inserts it at index 0 of B.
     */
    @Override
    public void setAdContainer(ViewGroup adContainer) {
        if (this.adContainer != null && aspectRatioLayout != null) {
            this.adContainer.removeView(aspectRatioLayout);
        }

        this.adContainer = adContainer;

        if (adDisplayContainer != null) {
            adDisplayContainer.setAdContainer(adContainer);
        }

        if (adContainer != null && aspectRatioLayout != null) {
            this.adContainer.addView(aspectRatioLayout, 0);
        }
    }

    /**
     * Based on whether the controller still has pending ads, not on the ad player's own state;
     * false when nothing is built.
     */
    @Override
    public boolean isPlayingAd() {
        if (playbackController != null) {
            return playbackController.hasPendingAds();
        } else {
            return false;
        }
    }

    @Override
    public void skipAd() {
        if (playbackController != null) {
            playbackController.skip();
        }
    }

    /**
     * Ignored until a source is loaded; otherwise builds the components if needed and schedules
     * this single item.
     */
    @Override
    public void addAd(AdItem adItem) {
        if (!sourceLoaded) {
            return;
        }

        if (!areAdComponentsReady()) {
            createAdViews();
        }

        ScheduledAd scheduledAd = new ScheduledAd(adItem);
        scheduler.scheduleAd(scheduledAd);
    }

    @Override
    public void resumeAd() {
        if (playbackController != null) {
            playbackController.resume();
        }
    }

    @Override
    public void pauseAd() {
        if (playbackController != null) {
            playbackController.pause();
        }
    }

    /**
     * These player controls forward to the ad player; when it is not built they do nothing, or
     * return false or zero.
     */
    @Override
    public void mute() {
        if (player != null) {
            player.mute();
        }
    }

    @Override
    public void unmute() {
        if (player != null) {
            player.unmute();
        }
    }

    @Override
    public boolean isMuted() {
        if (player != null) {
            return player.isMuted();
        } else {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public boolean isPaused() {
        if (player != null) {
            return player.isPaused();
        } else {
            return false;
        }
    }

    @Override
    public void setVolume(int percent) {
        if (player != null) {
            player.setVolume(percent);
        }
    }

    @Override
    public int getVolume() {
        if (player != null) {
            return player.getVolume();
        } else {
            return 0;
        }
    }

    @Override
    public double getVideoBufferLength() {
        if (player != null) {
            return player.getVideoBufferLength();
        } else {
            return 0;
        }
    }

    @Override
    public double getAudioBufferLength() {
        if (player != null) {
            return player.getAudioBufferLength();
        } else {
            return 0;
        }
    }

    /**
     * Posted through the layout so the change runs on its UI thread; the inner check re-reads the
     * fields, which releaseAds may have cleared before the task ran.
     */
    private void showAdView() {
        if (aspectRatioLayout == null) {
            return;
        }

        aspectRatioLayout.post(new Runnable() {
            @Override
            public void run() {
                if (aspectRatioLayout != null
                        && surfaceView != null) {
                    aspectRatioLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same posting pattern as showAdView, and it also resets the surface so the next ad starts on
     * a fresh surface.
     */
    private void hideAdView() {
        if (aspectRatioLayout == null) {
            return;
        }

        aspectRatioLayout.post(new Runnable() {
            @Override
            public void run() {
                if (aspectRatioLayout != null
                        && surfaceView != null) {
                    aspectRatioLayout.setVisibility(View.INVISIBLE);

                    // Switch the surface format back and forth to reset the surface.
                    surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                    surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                }
            }
        });
    }

    /**
     * The player and the scheduler are created and nulled together, so checking these two stands
     * for the whole set.
     */
    private boolean areAdComponentsReady() {
        return player != null && scheduler != null;
    }

    /**
     * Looked up on every call through the scope view, falling back to GLOBAL.
     */
    private EventDispatcher getEventService() {
        return scopedServices.getService(EventDispatcher.class);
    }

    private PlayerSettings getConfigService() {
        return scopedServices.getService(PlayerSettings.class);
    }
}
