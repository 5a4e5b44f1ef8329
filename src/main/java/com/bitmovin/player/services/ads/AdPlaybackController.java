/*
 * Receives ads that have become due, queues them and plays them one at a time through their IMA
 * AdsManager. It pauses content before an ad break and asks content to resume once nothing is
 * pending. Ads enter through onAdItemStatusChanged. playNextAd then moves the head of the queue
 * into currentAd and does one of three things: starts it, waits for it to finish loading, or parks
 * it until IMA reports AD_BREAK_READY. Manager events come back through handleAdEvent, which
 * re-queues ads whose break became ready and, on CONTENT_RESUME_REQUESTED, clears currentAd so the
 * next ad can run. Content play and playback-finished events also call playNextAd, and content
 * pause, content play and manager starts all run on the main looper.
 */
package com.bitmovin.player.services.ads;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.api.event.data.AdBreakFinishedEvent;
import com.bitmovin.player.api.event.data.AdBreakStartedEvent;
import com.bitmovin.player.api.event.data.AdClickedEvent;
import com.bitmovin.player.api.event.data.AdFinishedEvent;
import com.bitmovin.player.api.event.data.AdSkippedEvent;
import com.bitmovin.player.api.event.data.AdStartedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener;
import com.bitmovin.player.api.event.listener.OnAdBreakStartedListener;
import com.bitmovin.player.api.event.listener.OnAdClickedListener;
import com.bitmovin.player.api.event.listener.OnAdErrorListener;
import com.bitmovin.player.api.event.listener.OnAdFinishedListener;
import com.bitmovin.player.api.event.listener.OnAdSkippedListener;
import com.bitmovin.player.api.event.listener.OnAdStartedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.advertising.AdSourceType;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.playback.CastPlaybackControls;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * plays queued ads one after another and hands over control between content and ad playback.
 */
class AdPlaybackController implements AdPlaybackHandler {
    private static final Logger logger = LoggerFactory.getLogger(AdPlaybackController.class);

    private ScopedServices serviceLocator;

    /**
     * Set when content playback finishes and cleared on the next play; while it is set,
     * requestContentResume does nothing, so content that already ended is not restarted after a
     * postroll.
     */
    private boolean contentEnded = false;
    /**
     * Set on CONTENT_PAUSE_REQUESTED; a later CONTENT_RESUME_REQUESTED is acted on only while this
     * is set, which pairs each break end with a pause that was actually seen.
     */
    private boolean waitingForContentResume = false;
    /**
     * True when a cue point has been reached but IMA has not yet sent AD_BREAK_READY;
     * hasPendingAds counts it, so content is not resumed in that gap.
     */
    private boolean adBreakPending = false;

    private Handler handler;
    private Queue<ScheduledAd> adQueue;
    /**
     * The single ad being played or awaited; while it is non-null, playNextAd returns at once, so
     * at most one ad is active.
     */
    private ScheduledAd currentAd;

    /**
     * Follows STARTED, RESUMED and PAUSED events and taps; togglePlayback decides between pause
     * and resume from it.
     */
    private boolean adPlaying;

    public AdPlaybackController(ScopedServices serviceLocator) {
        this.serviceLocator = serviceLocator;
        this.handler = new Handler(Looper.getMainLooper());
        this.adQueue = new LinkedBlockingQueue<>();

        this.currentAd = null;

        registerListeners();
    }

    public void release() {
        // Listeners go first so a content play event cannot start another ad during teardown; then
        // the managers of the current ad and of every queued ad are destroyed and detached.
        unregisterListeners();

        if (currentAd != null && currentAd.getAdsManager() != null) {
            currentAd.getAdsManager().destroy();
            currentAd.setAdsManager(null);
        }

        currentAd = null;

        ScheduledAd ad;
        while ((ad = adQueue.poll()) != null) {
            if (ad.getAdsManager() != null) {
                ad.getAdsManager().destroy();
                ad.setAdsManager(null);
            }
        }
    }

    private void registerListeners() {
        getEventEmitter().addListener(playListener);
        getEventEmitter().addListener(playbackFinishedListener);
    }

    private void unregisterListeners() {
        getEventEmitter().removeListener(playListener);
        getEventEmitter().removeListener(playbackFinishedListener);
    }

    @Override
    public void onAdItemStatusChanged(ScheduledAd ad) {
        // Failed ads are dropped here; an ad in any other state is queued whatever its load
        // progress, and playNextAd deals with readiness.
        if (ad.getStatus() == AdRequestState.ERROR) return;

        // Listeners are attached here for every ad, loaded or not: an ad may finish loading while
        // queued, and its manager's events reach them once it is set.
        attachListeners(ad);

        enqueueAd(ad);
        playNextAd();
    }

    public void resume() {
        if (currentAd == null || currentAd.getAdsManager() == null) return;

        currentAd.getAdsManager().resume();
    }

    public void pause() {
        if (currentAd == null || currentAd.getAdsManager() == null) return;

        currentAd.getAdsManager().pause();
    }

    public void skip() {
        if (currentAd == null || currentAd.getAdsManager() == null) return;

        currentAd.getAdsManager().skip();
    }

    public boolean hasPendingAds() {
        // True while a break is awaiting readiness, an ad is current or the queue is non-empty;
        // every content resume decision is gated on this being false.
        return adBreakPending || currentAd != null || adQueue.size() > 0;
    }

    /**
     * Attached only to currentAd while it loads, and removed on the first LOADED or ERROR, so
     * later status changes of that ad are ignored. On LOADED the ad is started or parked by
     * startAdBreak; on ERROR the next ad is tried. In both cases content resumes only if nothing
     * is left pending.
     */
    private AdStatusListener adStatusListener = new AdStatusListener() {
        @Override
        public void onStatusChanged(ScheduledAd ad, AdRequestState state) {
            if (state == AdRequestState.LOADED) {
                ad.removeStatusListener(this);
                startAdBreak();

                if (!hasPendingAds()) {
                    requestContentResume();
                }
            } else if (state == AdRequestState.ERROR) {
                ad.removeStatusListener(this);
                currentAd = null;
                playNextAd();

                if (!hasPendingAds()) {
                    requestContentResume();
                }
            }
        }
    };

    private OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onPlay(PlayEvent event) {
            // A new play makes resume requests effective again and gives a queued ad a chance to
            // start.
            contentEnded = false;
            playNextAd();
        }
    };

    private OnPlaybackFinishedListener playbackFinishedListener = new OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent event) {
            // Marked before playNextAd so that a postroll started now will not resume the finished
            // content.
            contentEnded = true;
            playNextAd();
        }
    };

    private void handleAdError(ScheduledAd ad, AdErrorEvent event) {
        notifyAdError(toAdErrorEvent(ad.getAdItem(), event.getError()));
    }

    private void handleAdEvent(final ScheduledAd ad, AdEvent adEvent) {
        // Read once before the switch because ALL_ADS_COMPLETED detaches the manager from the ad.
        final AdsManager adsManager = ad.getAdsManager();

        switch (adEvent.getType()) {
            case CONTENT_PAUSE_REQUESTED:
                onContentPauseRequested();
                                // Remembered so the matching CONTENT_RESUME_REQUESTED is handled
                                // in onContentResumeRequested.
                                waitingForContentResume = true;
                break;
            case CONTENT_RESUME_REQUESTED:
                onContentResumeRequested();
                break;
            case AD_BREAK_READY:
                // The held-back break is ready. ScheduledAd has already set its ready flag before
                // forwarding this event, so when playNextAd reaches this ad it pauses content and
                // startAdBreak starts the manager.
                adBreakPending = false;
                enqueueAd(ad);
                playNextAd();
                break;
            case STARTED:
                adPlaying = true;
                notifyAdStarted(adEvent.getAd());
                break;
            case COMPLETED:
                notifyAdFinished();
                break;
            case SKIPPED:
                notifyAdSkipped();
                break;
            case CLICKED:
                notifyAdClicked();
                break;
            case TAPPED:
                togglePlayback(ad);
                break;
            case RESUMED:
                adPlaying = true;
                break;
            case PAUSED:
                adPlaying = false;
                break;
            case ALL_ADS_COMPLETED:
                // After this the ad has no manager, so resume, pause and skip become no-ops for
                // it.
                if (adsManager != null) {
                    adsManager.destroy();
                    ad.setAdsManager(null);
                }
                break;
        }
    }

    private void onContentPauseRequested() {
        notifyAdBreakStarted();
    }

    private void onContentResumeRequested() {
        // Resume requests are ignored when no ad is pending or no content pause was seen for this
        // break.
        if (!hasPendingAds() || !waitingForContentResume) {
            return;
        }

        waitingForContentResume = false;
        notifyAdBreakFinished();

        // currentAd must be cleared first because playNextAd returns early while any ad is
        // current; content resumes only if no other ad became pending.
        currentAd = null;
        playNextAd();

        if (!hasPendingAds()) {
            requestContentResume();
        }

    }

    private void togglePlayback(ScheduledAd ad) {
        if (adPlaying) {
            ad.getAdsManager().pause();
        } else {
            ad.getAdsManager().resume();
        }

        adPlaying = !adPlaying;
    }

    private void enqueueAd(ScheduledAd ad) {
        adQueue.add(ad);
    }

    private void playNextAd() {
        if (currentAd != null) {
            return;
        }

        // Nothing is queued, so no ad becomes current.
        if (adQueue.peek() == null) {
            return;
        }

        currentAd = adQueue.poll();

        switch (currentAd.getStatus()) {
            case LOADED:
                // Content is paused only when the manager can start at once: it has no cue points,
                // or its break is already marked ready. Otherwise startAdBreak checks the cue
                // points and content keeps playing.
                if (currentAd.hasNoCuePoints() || currentAd.isAdBreakReady()) {
                    requestContentPause();
                }
                startAdBreak();
                break;
            case NOT_LOADED:
            case LOADING:
                // Not loaded yet, so content is paused now and adStatusListener continues once
                // loading ends in LOADED or ERROR.
                currentAd.addStatusListener(adStatusListener);
                requestContentPause();
                break;
            case ERROR:
                // Failed ads are skipped, and the recursion walks down the queue until it finds a
                // usable ad or the queue is empty.
                currentAd = null;
                playNextAd();
                break;
            default:
                logger.error("playNextAd: The ads current status is not explicitly handled: "
                        + (currentAd.getStatus() != null
                            ? currentAd.getStatus().toString()
                            : "null"));
                break;
        }
    }

    private void startAdBreak() {
        // Needs a non-null currentAd; the cue-point branch also needs its manager. hasNoCuePoints
        // is false without a manager, so that case reaches the cue-point branch.
        if (currentAd.hasNoCuePoints()) {
            startAdsManager(currentAd.getAdsManager());
        } else if (currentAd.isAdBreakReady()) {
            currentAd.clearAdBreakReady();
            startAdsManager(currentAd.getAdsManager());
        } else {
            // A negative cue point is taken as the content duration, so it is reached only at the
            // end of content.
            List<Float> cuePoints = currentAd.getAdsManager().getAdCuePoints();
            double currentTime = getTimeState() != null ? getTimeState().getCurrentTime() : 0;
            double duration = getTimeState() != null ? getTimeState().getDuration() : 0;

            // Example: cue points [0, 30, -1] at time 0 with duration 120 give offsets 0, 30 and
            // 120. The offset 0 is not after 0, so the ad is parked as a pending break, and IMA's
            // AD_BREAK_READY later re-queues it.
            for (float cuePoint : cuePoints) {
                double offset = cuePoint < 0 ? (float) duration : cuePoint;

                if (offset <= currentTime) {
                    adBreakPending = true;
                    currentAd = null;
                    return;
                }
            }

            // No cue point has been reached yet, so the ad is dropped without being re-queued. Its
            // event listeners stay attached, so a later AD_BREAK_READY can still queue it.
            currentAd = null;
            playNextAd();
        }
    }

    private void notifyAdClicked() {
        if (getEventEmitter() == null) return;

        getEventEmitter().dispatch(OnAdClickedListener.class, new AdClickedEvent(null));
    }

    private void notifyAdError(com.bitmovin.player.api.event.data.AdErrorEvent event) {
        if (getEventEmitter() == null) return;

        getEventEmitter().dispatch(OnAdErrorListener.class, event);
    }

    private void notifyAdSkipped() {
        if (getEventEmitter() == null) return;

        getEventEmitter().dispatch(OnAdSkippedListener.class, new AdSkippedEvent());
    }

    private void notifyAdBreakStarted() {
        if (getEventEmitter() == null) return;

        getEventEmitter().dispatch(OnAdBreakStartedListener.class, new AdBreakStartedEvent());
    }

    private void notifyAdStarted(Ad ad) {
        if (getEventEmitter() == null || getTimeState() == null || currentAd == null) return;

        double duration = getTimeState().getDuration();
        // The offset comes from the ad's position string and the current duration; for example,
        // "50%" with a 120 s duration gives 60.
        double offset = this.currentAd.getOffset(duration);
        String position = this.currentAd.getAdItem().getPosition();

        getEventEmitter().dispatch(OnAdStartedListener.class,
                new AdStartedEvent(AdSourceType.IMA, null, 0, ad.getDuration(),
                        offset, position, ad.getSkipTimeOffset()));
    }

    private void notifyAdBreakFinished() {
        if (getEventEmitter() == null) return;

        getEventEmitter().dispatch(OnAdBreakFinishedListener.class, new AdBreakFinishedEvent());
    }

    private void notifyAdFinished() {
        if (getEventEmitter() == null) return;

        getEventEmitter().dispatch(OnAdFinishedListener.class, new AdFinishedEvent());
    }

    private void requestContentPause() {
        if (getContentController() == null) {
            return;
        }

        // Posted to the main looper, so the pause takes effect after the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getContentController().pause();
            }
        });
    }

    private void requestContentResume() {
        // Content that has already ended is never restarted.
        if (getContentController() == null || contentEnded) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                getContentController().play();
            }
        });
    }

    /**
     * Ads need to be run on main/UI thread
     */
    private void startAdsManager(final AdsManager adsManager) {
        // On the main thread the manager starts directly; any other thread posts the start, so it
        // happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adsManager.start();
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adsManager.start();
            }
        });
    }

    private void attachListeners(final ScheduledAd ad) {
        // Both listeners are registered on the ScheduledAd, not on a manager, so they keep
        // receiving events after ScheduledAd swaps its manager.
        ad.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                handleAdError(ad, adErrorEvent);
            }
        });

        ad.addAdEventListener(new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                handleAdEvent(ad, adEvent);
            }
        });
    }

    private com.bitmovin.player.api.event.data.AdErrorEvent toAdErrorEvent(AdItem item, AdError error) {
        return new com.bitmovin.player.api.event.data.AdErrorEvent(item,
                error.getErrorCodeNumber(), error.getMessage());
    }

    /**
     * Services are looked up on every call and may be missing; the notify and content-request
     * methods check for null before using them.
     */
    private CastPlaybackControls getContentController() {
        return this.serviceLocator.getService(CastPlaybackControls.class);
    }

    private PlaybackTimeProvider getTimeState() {
        return this.serviceLocator.getService(PlaybackTimeProvider.class);
    }

    private EventDispatcher getEventEmitter() {
        return this.serviceLocator.getService(EventDispatcher.class);
    }
}
