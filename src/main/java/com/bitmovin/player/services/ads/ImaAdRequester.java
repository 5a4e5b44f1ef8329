/*
 * Requests ads from the IMA SDK for ScheduledAd entries and records the outcome on each entry.
 * Each request carries its ScheduledAd as the user request context, so the loaded and error
 * listeners recover which entry a result belongs to. On a load error the entry moves to its next
 * source and is requested again. Only when no source remains is the entry marked ERROR and a
 * player AdErrorEvent dispatched. IMA reads content progress from the scope's
 * PlaybackTimeProvider, and content completion is signalled on playback finish and on release.
 */
package com.bitmovin.player.services.ads;

import android.content.Context;

import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.listener.OnAdErrorListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ImaAdRequester implements AdLoader {
    private static final Logger logger = LoggerFactory.getLogger(ImaAdRequester.class);
    private AdsLoader adsLoader;
    private AdDisplayContainer adDisplayContainer;
    private ScopedServices scopedServices;

    /**
     * Reports content progress in milliseconds, truncated. A missing time provider or a zero
     * duration reports not ready. Example: 12.5 s of 60 s becomes 12500 of 60000.
     */
    private ContentProgressProvider contentProgressProvider = new ContentProgressProvider() {
        public VideoProgressUpdate getContentProgress() {
            if (getPlaybackTimeProvider() == null || getPlaybackTimeProvider().getDuration() == 0.0) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            } else {
                return new VideoProgressUpdate(
                        (long)(getPlaybackTimeProvider().getCurrentTime() * 1000.0),
                        (long) (getPlaybackTimeProvider().getDuration() * 1000.0));
            }
        }
    };

    /**
     * Initialises the AdsManager and stores it on the entry before marking it LOADED, so anything
     * reacting to LOADED finds the manager already set.
     */
    private AdsLoader.AdsLoadedListener adsLoadedListener = new AdsLoader.AdsLoadedListener() {
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            ScheduledAd scheduledAd = (ScheduledAd)adsManagerLoadedEvent.getUserRequestContext();
            AdsManager adsManager = adsManagerLoadedEvent.getAdsManager();

            adsManager.init();

            scheduledAd.setAdsManager(adsManager);

            logger.debug("loaded ad: " + scheduledAd.getAdItem().getSources()[scheduledAd.getSourceIndex()].getTag());
            scheduledAd.setStatus(AdRequestState.LOADED);
        }
    };

    private AdErrorEvent.AdErrorListener adErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent event) {
            // Without a request context the error is still dispatched, with a null ad item.
            ScheduledAd scheduledAd = null;
            AdItem adItem = null;

            if (event.getUserRequestContext() != null) {
                scheduledAd = (ScheduledAd)event.getUserRequestContext();
                adItem = scheduledAd.getAdItem();

                // True means another source remains, so the request is retried with it and no
                // error event is fired for this attempt.
                if (scheduledAd.advanceSource()) {
                    logger.debug("failed to load ad, try waterfalling: " + scheduledAd.getAdItem().getSources()[scheduledAd.getSourceIndex()].getTag());
                    requestAd(scheduledAd);

                    return;
                }

                scheduledAd.setStatus(AdRequestState.ERROR);
            }

            // Fire the error event for this ad request.
            dispatchAdError(createAdErrorEvent(adItem, event.getError()));
        }
    };

    /**
     * Tells IMA that the content has ended, which IMA uses to trigger post-roll ads.
     */
    private OnPlaybackFinishedListener playbackFinishedListener = new OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent event) {
            if (adsLoader != null) {
                adsLoader.contentComplete();
            }
        }
    };

    public ImaAdRequester(ScopedServices scopedServices, AdDisplayContainer adDisplayContainer, Context context) {
        this.scopedServices = scopedServices;
        this.adDisplayContainer = adDisplayContainer;

        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        // Identifies the player to IMA; the version is added only when player settings can be
        // found.
        imaSdkSettings.setPlayerType("bitmovin-player-android");

        if (getConfigService() != null) {
            imaSdkSettings.setPlayerVersion(getConfigService().getPlayerVersion());
        }

        // IMA will not start ad breaks by itself; whoever holds the AdsManager must start them.
        imaSdkSettings.setAutoPlayAdBreaks(false);
        imaSdkSettings.setDebugMode(false);

        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context, imaSdkSettings);
        adsLoader.addAdErrorListener(adErrorListener);
        adsLoader.addAdsLoadedListener(adsLoadedListener);

        // getEventService is dereferenced here, so an event dispatcher must be reachable before
        // construction.
        getEventService().addListener(playbackFinishedListener);
    }

    /**
     * Signals content completion and detaches all listeners; adsLoader itself is kept.
     */
    public void release() {
        getEventService().removeListener(playbackFinishedListener);
        adsLoader.contentComplete();
        adsLoader.removeAdErrorListener(adErrorListener);
        adsLoader.removeAdsLoadedListener(adsLoadedListener);
    }

    @Override
    public void requestAd(ScheduledAd scheduledAd) {
        // Marked LOADING before the asynchronous request; the listeners later set LOADED or ERROR,
        // or request the next source.
        scheduledAd.setStatus(AdRequestState.LOADING);

        AdsRequest adsRequest = ImaSdkFactory.getInstance().createAdsRequest();

        int sourceIndex = scheduledAd.getSourceIndex();
        // Uses the tag of the entry's current source, which advanceSource moves forward after each
        // failed attempt.
        adsRequest.setAdTagUrl(scheduledAd.getAdItem().getSources()[sourceIndex].getTag());
        adsRequest.setAdDisplayContainer(adDisplayContainer);
        adsRequest.setUserRequestContext(scheduledAd);
        adsRequest.setContentProgressProvider(contentProgressProvider);

        // VAST load timeout of 8 seconds, given in milliseconds.
        adsRequest.setVastLoadTimeout(8 * 1000);
        adsLoader.requestAds(adsRequest);

        logger.debug("Requested an ad: " + adsRequest.getAdTagUrl());
    }

    private void dispatchAdError(com.bitmovin.player.api.event.data.AdErrorEvent event) {
        // The error is dropped when no event dispatcher can be found.
        if (getEventService() == null) {
            return;
        }

        getEventService().dispatch(OnAdErrorListener.class, event);
    }

    /**
     * Converts IMA's error into the player's AdErrorEvent, carrying the numeric code and the
     * message.
     */
    private com.bitmovin.player.api.event.data.AdErrorEvent createAdErrorEvent(AdItem adItem, AdError adError) {
        return new com.bitmovin.player.api.event.data.AdErrorEvent(adItem, adError.getErrorCodeNumber(), adError.getMessage());
    }

    private PlayerSettings getConfigService() {
        return scopedServices.getService(PlayerSettings.class);
    }

    /**
     * Looked up on every call, so a provider registered later is still found.
     */
    private PlaybackTimeProvider getPlaybackTimeProvider() {
        return scopedServices.getService(PlaybackTimeProvider.class);
    }

    private EventDispatcher getEventService() {
        return scopedServices.getService(EventDispatcher.class);
    }
}
