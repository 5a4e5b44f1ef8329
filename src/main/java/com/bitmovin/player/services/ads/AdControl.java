package com.bitmovin.player.services.ads;

import android.view.ViewGroup;

import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.services.Service;

/**
 * What the player asks of its ads: where they show, which to schedule, and control over the ad
 * that plays.
 */
public interface AdControl extends Service {
    void setAdContainer(ViewGroup adContainer);

    /**
     * isPlayingAd asks whether an ad is showing at all. isPlaying and isPaused describe that ad's
     * own playback.
     */
    boolean isPlayingAd();

    void skipAd();

    void addAd(AdItem adItem);

    void resumeAd();

    void pauseAd();

    void mute();

    void unmute();

    boolean isMuted();

    boolean isPlaying();

    boolean isPaused();

    void setVolume(int percent);

    int getVolume();

    double getVideoBufferLength();

    double getAudioBufferLength();
}
