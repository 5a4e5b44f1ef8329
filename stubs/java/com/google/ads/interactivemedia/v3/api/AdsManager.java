// Stand-in for the IMA SDK v3: plays one ad, whose media is the ad tag URL, on the display
// container's VideoAdPlayer and raises the ad events. start requests the content pause, then
// loads the ad into the player and plays it; the player's progress is polled until it knows the ad's duration,
// which starts the ad (STARTED); the player's end or error closes it with COMPLETED or an
// AdErrorEvent, then CONTENT_RESUME_REQUESTED. The ad may be skipped from its start.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private static final long PROGRESS_POLL_INTERVAL_MS = 200;
    /**
     * The SDK takes the skip offset from the ad's VAST; here every ad is skippable at once.
     */
    private static final double SKIP_TIME_OFFSET = 0;

    private final Handler handler;
    private final AdDisplayContainer container;
    private final String mediaUrl;
    private final List<AdEvent.AdEventListener> adEventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new CopyOnWriteArrayList<>();

    private VideoAdPlayer player;
    private Ad ad;
    private boolean contentPauseRequested;
    private boolean finished;

    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            VideoProgressUpdate progress = player.getAdProgress();
            if (progress != null && progress.getDuration() > 0) {
                // The SDK reads the duration from the ad's VAST; here it is whatever the player
                // reports.
                ad = new Ad(progress.getDuration(), SKIP_TIME_OFFSET);
                fire(AdEvent.AdEventType.STARTED);
            } else {
                handler.postDelayed(this, PROGRESS_POLL_INTERVAL_MS);
            }
        }
    };

    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            // STARTED waits for the progress poll, which learns the ad's duration.
        }

        @Override
        public void onPause() {
            if (ad != null && !finished) {
                fire(AdEvent.AdEventType.PAUSED);
            }
        }

        @Override
        public void onResume() {
            if (ad != null && !finished) {
                fire(AdEvent.AdEventType.RESUMED);
            }
        }

        @Override
        public void onEnded() {
            if (contentPauseRequested) { // the shared player's other ads are not this manager's
                finish(AdEvent.AdEventType.COMPLETED);
            }
        }

        @Override
        public void onError() {
            if (finished || !contentPauseRequested) {
                return;
            }
            finished = true;
            handler.removeCallbacks(progressPoll);
            AdErrorEvent event = new AdErrorEvent(
                    new AdError(AdError.VIDEO_PLAY_ERROR, "The ad's media could not be played: " + mediaUrl), null);
            for (AdErrorEvent.AdErrorListener listener : adErrorListeners) {
                listener.onAdError(event);
            }
            if (contentPauseRequested) {
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            }
        }
    };

    AdsManager(Handler handler, AdDisplayContainer container, String mediaUrl) {
        this.handler = handler;
        this.container = container;
        this.mediaUrl = mediaUrl;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        adEventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        adEventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.remove(listener);
    }

    /**
     * One ad, without ad rules, so no cue points.
     */
    public List<Float> getAdCuePoints() {
        return Collections.emptyList();
    }

    public void init() {
        player = container.getPlayer();
        player.addCallback(playerCallback);
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (player == null || contentPauseRequested || finished) {
            return;
        }
        contentPauseRequested = true;
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        player.loadAd(mediaUrl); // the player is shared by the managers of upcoming ads
        player.playAd();
        handler.post(progressPoll);
    }

    public void pause() {
        if (contentPauseRequested && !finished) {
            player.pauseAd();
        }
    }

    public void resume() {
        if (contentPauseRequested && !finished) {
            player.resumeAd();
        }
    }

    public void skip() {
        if (ad != null && !finished) {
            player.stopAd();
            finish(AdEvent.AdEventType.SKIPPED);
        }
    }

    /**
     * Stops an ad still playing and lets go of the player.
     */
    public void destroy() {
        handler.removeCallbacks(progressPoll);
        if (player == null) {
            return;
        }
        player.removeCallback(playerCallback);
        if (contentPauseRequested && !finished) {
            player.stopAd();
        }
        finished = true;
    }

    private void finish(AdEvent.AdEventType endType) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(progressPoll);
        fire(endType);
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : adEventListeners) {
            listener.onAdEvent(event);
        }
    }
}
