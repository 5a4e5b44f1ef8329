package com.bitmovin.player.services.playback;

import com.bitmovin.player.services.Service;

/**
 * Command and query surface for playback, local or on a cast receiver. Positions and offsets are in
 * seconds, and volume is a percentage from 0 to 100.
 */
public interface CastPlaybackControls extends Service {
    void seek(double position);
    void setPlaybackSpeed(float playbackSpeed);
    void setVolume(int volumePercentage);
    void setTimeShift(double offset);

    void play();
    void pause();
    float getPlaybackSpeed();

    double getVideoBufferLength();
    double getAudioBufferLength();
    int getDroppedFrames();

    boolean isMuted();
    boolean isPaused();
    boolean isPlaying();
    boolean isStalled();

    void mute();
    void unmute();

    int getVolume();
    boolean isLive();
}
