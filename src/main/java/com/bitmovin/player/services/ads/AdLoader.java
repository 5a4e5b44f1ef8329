package com.bitmovin.player.services.ads;

/**
 * Requests the ad of a scheduled ad before it is due.
 */
interface AdLoader {
    void requestAd(ScheduledAd ad);
}
