/*
 * Forwards player calls to services kept in a shared ScopedServices registry, looking each one up
 * by its class on every call instead of caching it, so a service registered or removed later takes
 * effect at once. Playback and volume calls go to CastPlaybackControls, time reads go to
 * PlaybackTimeProvider, and quality, track, subtitle and thumbnail calls go to their own services.
 * Services added through register are also recorded in a private list, so unregisterServices
 * removes only those, newest first, and leaves any other entries in the registry alone.
 */
package com.bitmovin.player;

import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.SubtitleTrackController;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.Service;
import com.bitmovin.player.services.audio.AudioTrackControl;
import com.bitmovin.player.services.playback.CastPlaybackControls;
import com.bitmovin.player.services.quality.audio.AudioQualityControl;
import com.bitmovin.player.services.quality.video.VideoQualityControl;
import com.bitmovin.player.services.subtitles.SubtitleSelector;
import com.bitmovin.player.services.thumbnail.ThumbnailProvider;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A player made of the services of one scope: each call goes to the service that owns it, found by
 * its registry key. A call whose service is missing does nothing and answers an empty value.
 */
abstract class ScopedPlayer {
    /**
     * Registry shared with the scope's services; anything a subclass adds to it directly,
     * bypassing register, is not removed by unregisterServices.
     */
    protected final ScopedServices services;
    /**
     * Registration order of the services this player added, walked backwards on teardown.
     */
    private final List<Service> ownServices = new ArrayList<>();

    ScopedPlayer(ScopedServices services) {
        this.services = services;
    }

    /**
     * Registering starts the service; peers are looked up by their registry keys, so a service is
     * registered after the ones it reads.
     */
    protected void register(Service service) {
        // The registry call comes before the list entry, so if registration throws, the service is
        // never recorded and is not unregistered later.
        services.register(service);
        ownServices.add(service);
    }

    /**
     * Stops and removes every service this player registered, the last registered first, so each
     * service still finds the peers it read when it stops.
     */
    protected void unregisterServices() {
        // Example: after registering A, B and C, the loop removes C, then B, then A, each by its
        // getType() value.
        for (int i = ownServices.size() - 1; i >= 0; i--) {
            services.unregister(ownServices.get(i).getType());
        }
        // Cleared so a second call removes nothing and a later round of register calls starts a
        // fresh order.
        ownServices.clear();
    }

    // region playback

    void play() {
        // Without a playback service this is a no-op; the same guard repeats in the methods below,
        // with a fresh lookup each time.
        if (getPlayback() != null) {
            getPlayback().play();
        }
    }

    void pause() {
        if (getPlayback() != null) {
            getPlayback().pause();
        }
    }

    /**
     * The time is passed through unchanged; no range check is made here.
     */
    void seek(double time) {
        if (getPlayback() != null) {
            getPlayback().seek(time);
        }
    }

    /**
     * The offset goes to setTimeShift as given; any bounds come from the playback service, not
     * from this class.
     */
    void timeShift(double offset) {
        if (getPlayback() != null) {
            getPlayback().setTimeShift(offset);
        }
    }

    /**
     * Answers false when the service is missing, so a caller cannot tell "not playing" apart from
     * "no playback service".
     */
    boolean isPlaying() {
        return getPlayback() != null && getPlayback().isPlaying();
    }

    boolean isPaused() {
        return getPlayback() != null && getPlayback().isPaused();
    }

    boolean isStalled() {
        return getPlayback() != null && getPlayback().isStalled();
    }

    boolean isLive() {
        return getPlayback() != null && getPlayback().isLive();
    }

    void mute() {
        if (getPlayback() != null) {
            getPlayback().mute();
        }
    }

    void unmute() {
        if (getPlayback() != null) {
            getPlayback().unmute();
        }
    }

    boolean isMuted() {
        return getPlayback() != null && getPlayback().isMuted();
    }

    void setVolume(int volume) {
        if (getPlayback() != null) {
            getPlayback().setVolume(volume);
        }
    }

    /**
     * Answers 0 when there is no playback service.
     */
    int getVolume() {
        return getPlayback() != null ? getPlayback().getVolume() : 0;
    }

    void setPlaybackSpeed(float speed) {
        if (getPlayback() != null) {
            getPlayback().setPlaybackSpeed(speed);
        }
    }

    float getPlaybackSpeed() {
        // Falls back to 1f, a rate of one, while the numeric getters around it fall back to 0.
        return getPlayback() != null ? getPlayback().getPlaybackSpeed() : 1f;
    }

    double getVideoBufferLength() {
        return getPlayback() != null ? getPlayback().getVideoBufferLength() : 0;
    }

    double getAudioBufferLength() {
        return getPlayback() != null ? getPlayback().getAudioBufferLength() : 0;
    }

    int getDroppedVideoFrames() {
        // The player-facing name maps to the service's getDroppedFrames.
        return getPlayback() != null ? getPlayback().getDroppedFrames() : 0;
    }

    double getCurrentTime() {
        // Time reads use PlaybackTimeProvider, a service separate from the playback controls, so
        // one can be present while the other is missing.
        return getTime() != null ? getTime().getCurrentTime() : 0;
    }

    double getDuration() {
        return getTime() != null ? getTime().getDuration() : 0;
    }

    double getTimeShift() {
        return getTime() != null ? getTime().getTimeShift() : 0;
    }

    double getMaxTimeShift() {
        return getTime() != null ? getTime().getMaxTimeShift() : 0;
    }

    // endregion

    // region qualities and tracks

    VideoQuality[] getAvailableVideoQualities() {
        // Gives an empty array rather than null when the service is missing, so callers can loop
        // without a check; the single-item getters answer null instead.
        VideoQualityControl control = services.getService(VideoQualityControl.class);
        return control != null ? control.getQualities() : new VideoQuality[0];
    }

    VideoQuality getVideoQuality() {
        VideoQualityControl control = services.getService(VideoQualityControl.class);
        return control != null ? control.getCurrentQuality() : null;
    }

    /**
     * The quality being played, which may differ from the one asked for while "auto" adapts.
     */
    VideoQuality getPlaybackVideoData() {
        VideoQualityControl control = services.getService(VideoQualityControl.class);
        return control != null ? control.getPendingQuality() : null;
    }

    /**
     * The id is forwarded as given; this class does not check it against
     * getAvailableVideoQualities.
     */
    void setVideoQuality(String id) {
        VideoQualityControl control = services.getService(VideoQualityControl.class);
        if (control != null) {
            control.setQuality(id);
        }
    }

    AudioQuality[] getAvailableAudioQualities() {
        AudioQualityControl control = services.getService(AudioQualityControl.class);
        return control != null ? control.getQualities() : new AudioQuality[0];
    }

    AudioQuality getAudioQuality() {
        AudioQualityControl control = services.getService(AudioQualityControl.class);
        return control != null ? control.getCurrentQuality() : null;
    }

    void setAudioQuality(String id) {
        AudioQualityControl control = services.getService(AudioQualityControl.class);
        if (control != null) {
            control.setQuality(id);
        }
    }

    AudioTrack[] getAvailableAudio() {
        AudioTrackControl control = services.getService(AudioTrackControl.class);
        return control != null ? control.getAudioTracks() : new AudioTrack[0];
    }

    AudioTrack getAudio() {
        AudioTrackControl control = services.getService(AudioTrackControl.class);
        return control != null ? control.getSelectedAudioTrack() : null;
    }

    void setAudio(String id) {
        AudioTrackControl control = services.getService(AudioTrackControl.class);
        if (control != null) {
            control.selectAudioTrack(id);
        }
    }

    SubtitleTrack[] getAvailableSubtitles() {
        SubtitleSelector selector = services.getService(SubtitleSelector.class);
        return selector != null ? selector.getTracks() : new SubtitleTrack[0];
    }

    SubtitleTrack getSubtitle() {
        SubtitleSelector selector = services.getService(SubtitleSelector.class);
        return selector != null ? selector.getCurrentTrack() : null;
    }

    void setSubtitle(String id) {
        SubtitleSelector selector = services.getService(SubtitleSelector.class);
        if (selector != null) {
            selector.setSubtitle(id);
        }
    }

    SubtitleTrackController addSubtitle(SubtitleTrack track) {
        SubtitleSelector selector = services.getService(SubtitleSelector.class);
        // Answers null both when there is no subtitle service and when the track is null, and adds
        // nothing in either case.
        if (selector == null || track == null) {
            return null;
        }
        selector.addSubtitle(track);
        // The controller is read from the track itself after the selector has taken it.
        return track.getController();
    }

    void removeSubtitle(String id) {
        SubtitleSelector selector = services.getService(SubtitleSelector.class);
        if (selector != null) {
            selector.removeSubtitle(id);
        }
    }

    Thumbnail getThumbnail(double time) {
        ThumbnailProvider provider = services.getService(ThumbnailProvider.class);
        // Answers null when there is no thumbnail provider.
        return provider != null ? provider.thumbnailAt(time) : null;
    }

    // endregion

    private CastPlaybackControls getPlayback() {
        // Looked up anew on every call rather than cached, so it reflects the registry's current
        // contents.
        return services.getService(CastPlaybackControls.class);
    }

    private PlaybackTimeProvider getTime() {
        return services.getService(PlaybackTimeProvider.class);
    }
}
