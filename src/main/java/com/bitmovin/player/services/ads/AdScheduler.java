/*
 * Keeps the ads that are still to be played in a list sorted by time offset and drives them from
 * content events: time changes, play, first frame and playback finished. On each such event it
 * asks the loader for any not-yet-loaded ad due within the next 10 seconds, then hands every ad
 * whose offset has been reached to the playback handler and removes it from the list. Offsets
 * depend on content duration, so the list is re-sorted whenever the duration changes. Ads that
 * fail to load while still scheduled are dropped through a status listener, and each added ad
 * raises an AdScheduledEvent carrying the running count.
 */
package com.bitmovin.player.services.ads;

import com.bitmovin.player.api.event.data.AdScheduledEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.api.event.listener.OnAdScheduledListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnRenderFirstFrameListener;
import com.bitmovin.player.api.event.listener.OnTimeChangedListener;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.playback.CastPlaybackControls;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * reacts to time changed events and schedules ads based on their due time.
 */
class AdScheduler {
    private ScopedServices serviceLocator;

    private List<ScheduledAd> scheduledAds;

    private AdLoader adLoader;
    private AdPlaybackHandler adPlayer;

    /**
     * Counts every ad ever added; removals do not lower it, and the new total goes out with each
     * AdScheduledEvent.
     */
    private int scheduledCount = 0;

    /**
     * Holds the duration the list was last sorted with; updateDurationIfChanged compares against
     * it to decide whether to re-sort.
     */
    private AdTimeComparator offsetComparator;

    public AdScheduler(ScopedServices serviceLocator, AdLoader adLoader, AdPlaybackHandler adPlayer) {
        this.serviceLocator = serviceLocator;
        // The duration read here may still be 0 before content loads; the first event with a
        // non-zero duration re-sorts.
        this.offsetComparator = new AdTimeComparator(getPlaybackTimeState().getDuration());
        this.scheduledAds = Collections.synchronizedList(new ArrayList<ScheduledAd>());
        this.adPlayer = adPlayer;
        this.adLoader = adLoader;

        getEventEmitter().addListener(timeChangedListener);
        getEventEmitter().addListener(playbackFinishedListener);
        getEventEmitter().addListener(playListener);
        getEventEmitter().addListener(renderFirstFrameListener);
    }

    public void destroy() {
        getEventEmitter().removeListener(timeChangedListener);
        getEventEmitter().removeListener(playbackFinishedListener);
        getEventEmitter().removeListener(playListener);
        getEventEmitter().removeListener(renderFirstFrameListener);

        clear();
    }

    public void scheduleAd(ScheduledAd ad) {
        addAd(ad);
    }

    public void clear() {
        if (scheduledAds != null) {
            scheduledAds.clear();
        }
    }

    /**
     * Removes ads that fail while still scheduled, so they are never handed to the playback
     * handler.
     */
    private AdStatusListener errorListener = new AdStatusListener() {
        @Override
        public void onStatusChanged(ScheduledAd scheduledAd, AdRequestState state) {
            if (state != AdRequestState.ERROR) return;

            unscheduleAd(scheduledAd);
        }
    };

    private OnTimeChangedListener timeChangedListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimeChangedEvent event) {
            double time = event.getTime();
            double duration = getPlaybackTimeState().getDuration();

            // With a 0 duration, percentage and "post" offsets all parse to 0, so every such ad
            // would count as due at once; events are skipped until a duration is known.
            if (duration == 0) {
                return;
            }

            updateDurationIfChanged(duration);

            loadUpcomingAds(time, duration);
            playDueAds(time, duration);
        }
    };

    private OnPlaybackFinishedListener playbackFinishedListener = new OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent event) {
            double duration = getPlaybackTimeState().getDuration();

            // The duration is used as the time, so every ad with an offset up to the end, "post"
            // included, is loaded and handed over.
            loadUpcomingAds(duration, duration);
            playDueAds(duration, duration);
        }
    };

    private OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onPlay(PlayEvent event) {
            double time = event.getTime();
            double duration = getPlaybackTimeState().getDuration();

            if (duration == 0) {
                return;
            }

            updateDurationIfChanged(duration);

            loadUpcomingAds(time, duration);
            playDueAds(time, duration);
        }
    };

    private OnRenderFirstFrameListener renderFirstFrameListener = new OnRenderFirstFrameListener() {
        @Override
        public void onRenderFirstFrame(RenderFirstFrameEvent event) {
            double time = getPlaybackTimeState().getCurrentTime();
            double duration = getPlaybackTimeState().getDuration();

            if (duration == 0) {
                return;
            }

            updateDurationIfChanged(duration);
            loadUpcomingAds(time, duration);

            // The first frame can appear while content is paused, so in that case ads are only
            // loaded, not started.
            if (getContentController().isPlaying()) {
                playDueAds(time, duration);
            }
        }
    };

    private void updateDuration(double duration) {
        offsetComparator.setDuration(duration);
        // Offsets move when the duration changes. For example, "post" sorts before a 90 s ad at
        // duration 60 but after it at duration 120.
        Collections.sort(scheduledAds, offsetComparator);
    }

    private void updateDurationIfChanged(double duration) {
        if (duration != offsetComparator.getDuration()) {
            updateDuration(duration);
        }
    }

    private void playDueAds(double time, double duration) {
        Iterator<ScheduledAd> it = scheduledAds.iterator();
        ScheduledAd ad;

        while (it.hasNext()) {
            ad = it.next();

            if (!isDue(ad, time, duration)) continue;

            // The scheduler stops watching the ad before handing it over, so later status changes
            // no longer touch the list.
            ad.removeStatusListener(errorListener);
            it.remove();
            adPlayer.onAdItemStatusChanged(ad);
        }
    }

    private void loadUpcomingAds(double time, double duration) {
        for (ScheduledAd scheduledAd : scheduledAds) {
            // Only NOT_LOADED ads are requested; ads that are loading, loaded or failed are left
            // alone.
            if (scheduledAd.getStatus() == AdRequestState.NOT_LOADED && isWithinLoadWindow(scheduledAd, time, duration)) {
                adLoader.requestAd(scheduledAd);
            }
        }
    }

    private boolean isDue(ScheduledAd ad, double time, double duration) {
        if (ad == null) {
            return false;
        }

        return time >= ad.getOffset(duration);
    }

    private boolean isWithinLoadWindow(ScheduledAd ad, double time, double duration) {
        if (ad == null) {
            return false;
        }

        // Example: an ad at 30 s is requested once time reaches 20 s, since 20 + 10 >= 30, but not
        // at 19.9 s.
        return time + 10 >= ad.getOffset(duration);
    }

    private void unscheduleAd(ScheduledAd ad) {
        ad.removeStatusListener(errorListener);
        scheduledAds.remove(ad);
    }

    private void addAd(ScheduledAd ad) {
        ad.addStatusListener(errorListener);
        scheduledAds.add(ad);
        // Sorted after each insert, so the list stays in ascending order of offset for the current
        // comparator duration.
        Collections.sort(scheduledAds, offsetComparator);

        scheduledCount ++;
        getEventEmitter().dispatch(OnAdScheduledListener.class, new AdScheduledEvent(scheduledCount));
    }

    private PlaybackTimeProvider getPlaybackTimeState() {
        return this.serviceLocator.getService(PlaybackTimeProvider.class);
    }

    private CastPlaybackControls getContentController() {
        return this.serviceLocator.getService(CastPlaybackControls.class);
    }

    private EventDispatcher getEventEmitter() {
        return this.serviceLocator.getService(EventDispatcher.class);
    }
}
