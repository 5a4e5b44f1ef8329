package com.bitmovin.player.services.ads;

/**
 * Told when the request state of a scheduled ad changes.
 */
interface AdStatusListener {
    /**
     * state is the new state of the given ad.
     */
    void onStatusChanged(ScheduledAd ad, AdRequestState state);
}
