package com.bitmovin.player.services.ads;

/**
 * Takes over a scheduled ad once it is due to play.
 */
interface AdPlaybackHandler {
    void onAdItemStatusChanged(ScheduledAd ad);
}
