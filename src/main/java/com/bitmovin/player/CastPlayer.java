package com.bitmovin.player;

import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent;
import com.bitmovin.player.api.event.listener.OnCastStartedListener;
import com.bitmovin.player.api.event.listener.OnCastStoppedListener;
import com.bitmovin.player.api.event.listener.OnCastWaitingForDeviceListener;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.SubtitleTrackController;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.Service;
import com.bitmovin.player.services.audio.AudioTrackControl;
import com.bitmovin.player.services.audio.CastAudioTrackManager;
import com.bitmovin.player.services.cast.CastService;
import com.bitmovin.player.services.cast.CastServiceImpl;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.playback.CastPlayback;
import com.bitmovin.player.services.playback.CastPlaybackControls;
import com.bitmovin.player.services.quality.audio.AudioQualityControl;
import com.bitmovin.player.services.quality.audio.CastAudioQualityService;
import com.bitmovin.player.services.quality.video.CastVideoQualityService;
import com.bitmovin.player.services.quality.video.VideoQualityControl;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.subtitles.CastSubtitleController;
import com.bitmovin.player.services.subtitles.SubtitleSelector;
import com.bitmovin.player.services.timing.CastPlaybackTime;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.vr.VrRenderer;
import com.bitmovin.player.vr.orientation.OrientationProvider;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote player: the CAST-scope services around the cast session. It follows the session
 * and tells the player through CastWaitingForDevice, CastStarted and CastStopped events, which
 * drive the hand-over in BitmovinPlayer. Commands go to the receiver as remote method calls,
 * answers come from the last state the receiver reported.
 */
class CastPlayer {
    private final CastContext castContext;
    private final ScopedServices services;
    private final List<Service> ownServices = new ArrayList<>();

    private boolean casting = false;
    private boolean connecting = false;

    // VR settings are kept here to answer the getters; the receiver gets them as remote calls.
    private boolean stereo = false;
    private boolean gyroscopeEnabled = true;
    private boolean touchControlEnabled = true;
    private ViewingDirection viewingDirection;
    private double viewingDirectionChangeEventInterval = 0.25d;
    private double viewingDirectionChangeThreshold = 5.0d;
    private OrientationProvider gyroscopicOrientationProvider;
    private OrientationProvider touchOrientationProvider;

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
            connecting = true;
            getEventDispatcher().dispatch(OnCastWaitingForDeviceListener.class, new CastWaitingForDeviceEvent());
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            startCasting();
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            connecting = false;
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            connecting = false;
            if (!casting) {
                return;
            }
            // Cleared first, so the hand-over's calls through the player reach the local player.
            casting = false;
            getEventDispatcher().dispatch(OnCastStoppedListener.class, new CastStoppedEvent());
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            connecting = true;
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            startCasting();
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            connecting = false;
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    /**
     * The cast service comes first: the others listen to the receiver through it.
     */
    CastPlayer(CastContext castContext, ScopedServices services) {
        this.castContext = castContext;
        this.services = services;

        register(new CastServiceImpl(services, castContext));
        register(new CastPlayback(services, castContext));
        register(new CastPlaybackTime(services));
        register(new CastVideoQualityService(services));
        register(new CastAudioQualityService(services));
        register(new CastAudioTrackManager(services));
        register(new CastSubtitleController(services));

        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        // A session connected before this player existed is taken over at once.
        if (PlayerUtils.isCastConnected(castContext.getSessionManager().getCurrentCastSession())) {
            casting = true;
        }
    }

    private void register(Service service) {
        services.register(service);
        ownServices.add(service);
    }

    private void startCasting() {
        connecting = false;
        casting = true;
        getEventDispatcher().dispatch(OnCastStartedListener.class, new CastStartedEvent());
    }

    /**
     * Called by the player once the session has started: the receiver gets its configuration and
     * the current source, and takes over at the local position and speed.
     */
    void startSession(CastSession session, double startTime, boolean autoplay, float playbackSpeed) {
        if (!PlayerUtils.isCastConnected(session)) {
            return;
        }

        getCastService().sendReceiverConfig();
        SourceConfiguration sourceConfiguration = getSettings().getPlayerConfiguration().getSourceConfiguration();
        if (sourceConfiguration == null || sourceConfiguration.getFirstSourceItem() == null) {
            return;
        }
        getCastService().callRemoteMethod("load", sourceConfiguration);
        seek(startTime);
        setPlaybackSpeed(playbackSpeed);
        if (autoplay) {
            play();
        }
    }

    void setup(PlayerConfiguration config) {
        if (casting) {
            getCastService().sendReceiverConfig();
            if (config.getSourceItem() != null) {
                load(config.getSourceConfiguration());
            }
        }
    }

    /**
     * The source is kept in the settings; the receiver only gets it while casting, or when a
     * session starts.
     */
    void load(SourceConfiguration sourceConfig) {
        if (casting) {
            getCastService().callRemoteMethod("load", sourceConfig);
        }
    }

    void unload() {
        if (casting) {
            getCastService().callRemoteMethod("unload");
        }
    }

    void destroy() {
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        // Stopped in reverse order, so the cast service still answers while the others stop.
        for (int i = ownServices.size() - 1; i >= 0; i--) {
            services.unregister(ownServices.get(i).getType());
        }
        ownServices.clear();
        casting = false;
    }

    // region cast

    /**
     * Opens the route chooser; picking a device starts the session.
     */
    void castVideo() {
        BitmovinCastManager.getInstance().showDialog();
    }

    void castStop() {
        BitmovinCastManager.getInstance().disconnect();
    }

    boolean isCasting() {
        return casting;
    }

    boolean isConnecting() {
        return connecting;
    }

    boolean isCastAvailable() {
        return BitmovinCastManager.getInstance().isCastAvailable();
    }

    // endregion

    // region playback

    void play() {
        getPlayback().play();
    }

    void pause() {
        getPlayback().pause();
    }

    void seek(double time) {
        getPlayback().seek(time);
    }

    void timeShift(double offset) {
        getPlayback().setTimeShift(offset);
    }

    boolean isPlaying() {
        return getPlayback().isPlaying();
    }

    boolean isPaused() {
        return getPlayback().isPaused();
    }

    boolean isStalled() {
        return getPlayback().isStalled();
    }

    void mute() {
        getPlayback().mute();
    }

    void unmute() {
        getPlayback().unmute();
    }

    boolean isMuted() {
        return getPlayback().isMuted();
    }

    void setVolume(int volume) {
        getPlayback().setVolume(volume);
    }

    int getVolume() {
        return getPlayback().getVolume();
    }

    void setPlaybackSpeed(float speed) {
        getPlayback().setPlaybackSpeed(speed);
    }

    float getPlaybackSpeed() {
        return getPlayback().getPlaybackSpeed();
    }

    double getVideoBufferLength() {
        return getPlayback().getVideoBufferLength();
    }

    double getAudioBufferLength() {
        return getPlayback().getAudioBufferLength();
    }

    int getDroppedVideoFrames() {
        return getPlayback().getDroppedFrames();
    }

    double getCurrentTime() {
        return getTime().getCurrentTime();
    }

    double getDuration() {
        return getTime().getDuration();
    }

    double getTimeShift() {
        return getTime().getTimeShift();
    }

    double getMaxTimeShift() {
        return getTime().getMaxTimeShift();
    }

    // endregion

    // region qualities and tracks

    VideoQuality[] getAvailableVideoQualities() {
        return services.getService(VideoQualityControl.class).getQualities();
    }

    VideoQuality getVideoQuality() {
        return services.getService(VideoQualityControl.class).getCurrentQuality();
    }

    VideoQuality getPlaybackVideoData() {
        return services.getService(VideoQualityControl.class).getPendingQuality();
    }

    void setVideoQuality(String id) {
        services.getService(VideoQualityControl.class).setQuality(id);
    }

    void setMaxSelectableVideoBitrate(int bitrate) {
        getCastService().callRemoteMethod("setMaxSelectableVideoBitrate", bitrate);
    }

    AudioQuality[] getAvailableAudioQualities() {
        return services.getService(AudioQualityControl.class).getQualities();
    }

    AudioQuality getAudioQuality() {
        return services.getService(AudioQualityControl.class).getCurrentQuality();
    }

    void setAudioQuality(String id) {
        services.getService(AudioQualityControl.class).setQuality(id);
    }

    AudioTrack[] getAvailableAudio() {
        return services.getService(AudioTrackControl.class).getAudioTracks();
    }

    AudioTrack getAudio() {
        return services.getService(AudioTrackControl.class).getSelectedAudioTrack();
    }

    void setAudio(String id) {
        services.getService(AudioTrackControl.class).selectAudioTrack(id);
    }

    SubtitleTrack[] getAvailableSubtitles() {
        return services.getService(SubtitleSelector.class).getTracks();
    }

    SubtitleTrack getSubtitle() {
        return services.getService(SubtitleSelector.class).getCurrentTrack();
    }

    void setSubtitle(String id) {
        services.getService(SubtitleSelector.class).setSubtitle(id);
    }

    SubtitleTrackController addSubtitle(SubtitleTrack track) {
        if (track == null) {
            return null;
        }
        services.getService(SubtitleSelector.class).addSubtitle(track);
        return track.getController();
    }

    void removeSubtitle(String id) {
        services.getService(SubtitleSelector.class).removeSubtitle(id);
    }

    // endregion

    // region ads

    /**
     * The receiver's state tells nothing of ads, so the sender never knows one is playing.
     */
    boolean isAd() {
        return false;
    }

    void skipAd() {
        getCastService().callRemoteMethod("skipAd");
    }

    void scheduleAd(AdItem adItem) {
        getCastService().callRemoteMethod("scheduleAd", adItem);
    }

    // endregion

    // region VR

    /**
     * The receiver renders by itself; a local renderer has nothing to draw while casting.
     */
    void setVrRenderer(VrRenderer renderer) {
    }

    boolean isStereo() {
        return stereo;
    }

    void setStereo(boolean stereo) {
        this.stereo = stereo;
        getCastService().callRemoteMethod("setStereo", stereo);
    }

    ViewingDirection getViewingDirection() {
        return viewingDirection;
    }

    void setViewingDirection(ViewingDirection direction) {
        viewingDirection = direction;
        getCastService().callRemoteMethod("setViewingDirection", direction);
    }

    void moveViewingDirection(Vector3 velocity) {
        getCastService().callRemoteMethod("moveViewingDirection", velocity);
    }

    double getViewingDirectionChangeEventInterval() {
        return viewingDirectionChangeEventInterval;
    }

    void setViewingDirectionChangeEventInterval(double seconds) {
        viewingDirectionChangeEventInterval = seconds;
        getCastService().callRemoteMethod("setViewingDirectionChangeEventInterval", seconds);
    }

    double getViewingDirectionChangeThreshold() {
        return viewingDirectionChangeThreshold;
    }

    void setViewingDirectionChangeThreshold(double degrees) {
        viewingDirectionChangeThreshold = degrees;
        getCastService().callRemoteMethod("setViewingDirectionChangeThreshold", degrees);
    }

    void enableGyroscope() {
        gyroscopeEnabled = true;
    }

    void disableGyroscope() {
        gyroscopeEnabled = false;
    }

    boolean isGyroscopeEnabled() {
        return gyroscopeEnabled;
    }

    void enableTouchControl() {
        touchControlEnabled = true;
    }

    void disableTouchControl() {
        touchControlEnabled = false;
    }

    boolean isTouchControlEnabled() {
        return touchControlEnabled;
    }

    void setGyroscopicOrientationProvider(OrientationProvider provider) {
        gyroscopicOrientationProvider = provider;
    }

    OrientationProvider getGyroscopicOrientationProvider() {
        return gyroscopicOrientationProvider;
    }

    void setTouchOrientationProvider(OrientationProvider provider) {
        touchOrientationProvider = provider;
    }

    OrientationProvider getTouchOrientationProvider() {
        return touchOrientationProvider;
    }

    // endregion

    private CastPlaybackControls getPlayback() {
        return services.getService(CastPlaybackControls.class);
    }

    private PlaybackTimeProvider getTime() {
        return services.getService(PlaybackTimeProvider.class);
    }

    private CastService getCastService() {
        return services.getService(CastService.class);
    }

    private PlayerSettings getSettings() {
        return services.getService(PlayerSettings.class);
    }

    private EventDispatcher getEventDispatcher() {
        return services.getService(EventDispatcher.class);
    }
}
