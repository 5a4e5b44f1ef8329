/*
 * Wraps one configured ad item with its load state, its current IMA AdsManager, the index of the
 * source being tried and an offset cache keyed by duration. Manager events reach it through two
 * private forwarders that are moved along whenever the manager is replaced. The forwarders pass
 * events on to listeners registered here, so those listeners outlive any single manager. An
 * AD_BREAK_READY event sets the ready flag before it is forwarded. Status changes notify status
 * listeners only when the state actually differs.
 */
package com.bitmovin.player.services.ads;

import com.bitmovin.player.config.advertising.AdItem;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class ScheduledAd {
    private AdItem adItem;

    /**
     * Index into the item's sources; it starts at 0 and only advanceSource moves it.
     */
    private int sourceIndex;
    private double lastDuration;
    /**
     * Valid only for lastDuration; getOffset recomputes it when asked about a different duration.
     */
    private double cachedOffset;

    private AdsManager adsManager;
    /**
     * Set by the forwarder on AD_BREAK_READY and cleared by clearAdBreakReady or by any manager
     * change.
     */
    private boolean adBreakReady;

    private AdRequestState status;

    private Set<AdStatusListener> statusListeners;
    private Set<AdEvent.AdEventListener> adEventListeners;
    private Set<AdErrorEvent.AdErrorListener> adErrorListeners;

    public ScheduledAd(AdItem adItem) {
        this.adItem = adItem;

        this.sourceIndex = 0;
        // Double.MIN_VALUE is the smallest positive double, so the first getOffset call computes
        // an offset for 0 or any ordinary duration.
        this.lastDuration = Double.MIN_VALUE;

        this.status = AdRequestState.NOT_LOADED;

        this.statusListeners = new CopyOnWriteArraySet<>();
        this.adEventListeners = new HashSet<>();
        this.adErrorListeners = new HashSet<>();
    }

    public void addStatusListener(AdStatusListener l) {
        statusListeners.add(l);
    }

    public void removeStatusListener(AdStatusListener l) {
        statusListeners.remove(l);
    }

    public void addAdEventListener(AdEvent.AdEventListener l) {
        adEventListeners.add(l);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener l) {
        adErrorListeners.add(l);
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public int getSourceCount() {
        return adItem.getSources().length;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public boolean isAdBreakReady() {
        return adBreakReady;
    }

    public void clearAdBreakReady() {
        adBreakReady = false;
    }

    public boolean advanceSource() {
        // Example: with 3 sources the index goes 0, 1, 2, and the next call returns false and
        // leaves it at 2.
        if (getSourceIndex() < getSourceCount() - 1) {
            sourceIndex++;
            return true;
        }

        return false;
    }

    public void setAdsManager(AdsManager adsManager) {
        // The forwarders move from the old manager to the new one; passing null detaches them
        // without attaching anything. The ready flag is reset because it belonged to the old
        // manager.
        if (this.adsManager != null) {
            this.adsManager.removeAdEventListener(adEventForwarder);
            this.adsManager.removeAdErrorListener(adErrorForwarder);
        }

        this.adsManager = adsManager;
        this.adBreakReady = false;

        if (this.adsManager != null) {
            this.adsManager.addAdEventListener(adEventForwarder);
            this.adsManager.addAdErrorListener(adErrorForwarder);
        }
    }

    /**
     * caches the value
     * @param duration the content duration in seconds
     * @return the offset in seconds
     */
    public double getOffset(double duration) {
        // Parsing runs only when the duration differs from the last call; for example, "25%" gives
        // 30 at duration 120 and 15 after a change to 60.
        if (lastDuration != duration) {
            lastDuration = duration;
            cachedOffset = AdOffsetParser.parseOffset(adItem.getPosition(), duration);
        }

        return cachedOffset;
    }

    public AdRequestState getStatus() {
        return status;
    }

    public void setStatus(AdRequestState status) {
        // Setting the same state again notifies no listener.
        if (this.status != status) {
            this.status = status;
            notifyStatusListeners();
        }
    }

    public boolean hasNoCuePoints() {
        // Returns false when there is no manager, so callers treat a missing manager as having cue
        // points.
        return getAdsManager() != null
                && getAdsManager().getAdCuePoints().size() == 0;
    }

    private void notifyStatusListeners() {
        // The set is copied on write, so a listener may remove itself during this loop.
        for (AdStatusListener it : statusListeners) {
            it.onStatusChanged(this, status);
        }
    }

    private AdEvent.AdEventListener adEventForwarder = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case AD_BREAK_READY:
                    // Set before the listeners run, so a listener that reacts to this event
                    // already sees isAdBreakReady as true.
                    adBreakReady = true;
                    break;
            }

            for (AdEvent.AdEventListener it : adEventListeners) {
                it.onAdEvent(adEvent);
            }
        }
    };

    private AdErrorEvent.AdErrorListener adErrorForwarder = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            for (AdErrorEvent.AdErrorListener it : adErrorListeners) {
                it.onAdError(adErrorEvent);
            }
        }
    };
}
