/*
 * Declares the operations a player offers its callers: setup with a PlayerConfiguration, loading a
 * SourceConfiguration, playback control, seeking and time shifting, volume, quality and track
 * selection, ads, thumbnails, and the viewing direction, orientation providers, renderer and
 * stereo mode for VR content. The interface holds no state itself, so the order of calls and how
 * they affect each other are left to implementers. Times and buffer lengths are doubles, while
 * volume and dropped frames are ints and playback speed is a float.
 */
package com.bitmovin.player.api;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.SubtitleTrackController;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.vr.VrRenderer;
import com.bitmovin.player.vr.orientation.OrientationProvider;

public interface PlayerAPI
{
    void setup(PlayerConfiguration playerConfiguration);

    void load(SourceConfiguration sourceConfig);

    void play();

    void pause();

    boolean isPlaying();

    boolean isPaused();

    /**
     * timeShift takes a difference, diff, rather than a target, unlike seek, which takes a
     * position; getMaxTimeShift and getTimeShift report the related values.
     */
    void timeShift(double diff);

    double getMaxTimeShift();

    double getTimeShift();

    void seek(double position);

    void mute();

    void unmute();

    boolean isMuted();

    int getVolume();

    /**
     * Volume is an int and is kept apart from the mute state, which mute, unmute and isMuted
     * manage.
     */
    void setVolume(int volume);

    double getCurrentTime();

    double getDuration();

    double getVideoBufferLength();

    double getAudioBufferLength();

    boolean isLive();

    ViewingDirection getViewingDirection();

    void setViewingDirection(ViewingDirection viewingDirection);

    void moveViewingDirection(Vector3 vector3);

    double getViewingDirectionChangeThreshold();

    void setViewingDirectionChangeThreshold(double viewingDirectionChangeThreshold);

    double getViewingDirectionChangeEventInterval();

    void setViewingDirectionChangeEventInterval(double viewingDirectionChangeEventInterval);

    VideoQuality[] getAvailableVideoQualities();

    VideoQuality getVideoQuality();

    VideoQuality getPlaybackVideoData();

    /**
     * Selection takes a String id rather than a VideoQuality object; setAudioQuality, setAudio and
     * setSubtitle follow the same pattern.
     */
    void setVideoQuality(String id);

    AudioQuality[] getAvailableAudioQualities();

    void setAudioQuality(String id);

    AudioQuality getAudioQuality();

    AudioTrack[] getAvailableAudio();

    void setAudio(String id);

    AudioTrack getAudio();

    SubtitleTrack[] getAvailableSubtitles();

    void setSubtitle(String id);

    @Deprecated
    SubtitleTrackController addSubtitle(SubtitleTrack subtitleTrack);

    void removeSubtitle(String id);

    SubtitleTrack getSubtitle();

    void preload();

    void unload();

    void destroy();

    float getPlaybackSpeed();

    void setPlaybackSpeed(float playbackSpeed);

    void scheduleAd(AdItem adItem);

    boolean isAd();

    void skipAd();

    Thumbnail getThumbnail(double time);

    boolean isStalled();

    void setAdViewGroup(ViewGroup container);

    void enableTouchControl();

    void disableTouchControl();

    /**
     * Touch and gyroscopic control each have a getter and setter for their OrientationProvider, as
     * well as separate enable, disable and query methods.
     */
    OrientationProvider getTouchOrientationProvider();

    OrientationProvider getGyroscopicOrientationProvider();

    void setGyroscopicOrientationProvider(OrientationProvider orientationProvider);

    void setTouchOrientationProvider(OrientationProvider orientationProvider);

    void enableGyroscope();

    void disableGyroscope();

    boolean isGyroscopeEnabled();

    boolean isTouchControlEnabled();

    int getDroppedVideoFrames();

    void setVrRenderer(VrRenderer vrRenderer);

    /**
     * setSurface is overloaded so that output can be attached from either a SurfaceHolder or a raw
     * Surface.
     */
    void setSurface(SurfaceHolder surfaceHolder);

    void setSurface(Surface surface);

    boolean isStereo();

    void setStereo(boolean stereo);

    void setMaxSelectableVideoBitrate(int videoBitrate);

    PlayerConfiguration getConfig();
}
