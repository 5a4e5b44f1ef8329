/*
 * Holds a read-only snapshot of receiver playback: five flags, six double measurements, a
 * dropped-frame count, and the current audio track, subtitle track and video quality. No
 * constructor or setter is declared, so the class's own code never assigns a field, and callers
 * only read it through the getters.
 */
package com.bitmovin.player.cast;

import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;

/**
 * The state of the player on the cast receiver, as the receiver reports it in a type 0 message.
 * Times and buffer lengths are in seconds.
 */
public class PlayerState {
    private boolean playing;
    private boolean stalled;
    private boolean ended;
    private boolean live;
    private boolean ready;
    /**
     * Like every numeric field here, this stays 0 when never assigned, so a zero cannot be told
     * apart from an absent value.
     */
    private double currentTime;
    private double duration;
    private double timeShift;
    private double maxTimeShift;
    private double videoBufferLength;
    private double audioBufferLength;
    private int droppedFrames;
    /**
     * The three object fields stay null when never assigned, so callers must handle a null audio
     * track, subtitle track or video quality.
     */
    private AudioTrack audio;
    private SubtitleTrack subtitle;
    private VideoQuality playbackVideoData;

    public boolean isPlaying() {
        return playing;
    }

    public boolean isStalled() {
        return stalled;
    }

    /**
     * Named hasEnded rather than isEnded, though it simply returns the ended flag like the other
     * boolean getters.
     */
    public boolean hasEnded() {
        return ended;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isReady() {
        return ready;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public double getDuration() {
        return duration;
    }

    public double getTimeShift() {
        return timeShift;
    }

    public double getMaxTimeShift() {
        return maxTimeShift;
    }

    public double getVideoBufferLength() {
        return videoBufferLength;
    }

    public double getAudioBufferLength() {
        return audioBufferLength;
    }

    public int getDroppedFrames() {
        return droppedFrames;
    }

    public AudioTrack getAudio() {
        return audio;
    }

    public SubtitleTrack getSubtitle() {
        return subtitle;
    }

    public VideoQuality getPlaybackVideoData() {
        return playbackVideoData;
    }
}
