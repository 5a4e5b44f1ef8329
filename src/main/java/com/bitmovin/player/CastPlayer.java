package com.bitmovin.player;

import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.cast.BitmovinCastManager;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.audio.CastAudioTrackManager;
import com.bitmovin.player.services.cast.CastService;
import com.bitmovin.player.services.cast.CastServiceImpl;
import com.bitmovin.player.services.playback.CastPlayback;
import com.bitmovin.player.services.quality.audio.CastAudioQualityService;
import com.bitmovin.player.services.quality.video.CastVideoQualityService;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.subtitles.CastSubtitleController;
import com.bitmovin.player.services.timing.CastPlaybackTime;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.vr.VrRenderer;
import com.bitmovin.player.vr.orientation.OrientationProvider;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * The player on the cast receiver: the CAST-scope services registered around the cast context.
 * Calls that no service owns go to the receiver as remote method calls of the same name; their
 * values are kept here, so the getters answer what was last set.
 */
class CastPlayer extends ScopedPlayer {
    private boolean stereo = false;
    private boolean gyroscopeEnabled = false;
    private boolean touchControlEnabled = false;
    private ViewingDirection viewingDirection;
    private double viewingDirectionChangeEventInterval = 0.25;
    private double viewingDirectionChangeThreshold = 5;
    private OrientationProvider gyroscopicOrientationProvider;
    private OrientationProvider touchOrientationProvider;

    CastPlayer(CastContext castContext, ScopedServices services) {
        super(services);

        // The cast service carries every message, so it comes first.
        register(new CastServiceImpl(services, castContext));
        register(new CastPlayback(services, castContext));
        register(new CastPlaybackTime(services));
        register(new CastVideoQualityService(services));
        register(new CastAudioQualityService(services));
        register(new CastAudioTrackManager(services));
        register(new CastSubtitleController(services));
    }

    // region session

    boolean isCasting() {
        return BitmovinCastManager.getInstance().isConnected();
    }

    boolean isConnecting() {
        return BitmovinCastManager.getInstance().isConnecting();
    }

    boolean isCastAvailable() {
        return BitmovinCastManager.getInstance().isCastAvailable();
    }

    void castVideo() {
        BitmovinCastManager.getInstance().showDialog();
    }

    void castStop() {
        BitmovinCastManager.getInstance().disconnect();
    }

    /**
     * Hands the current source to the receiver: its configuration, the source, the position and
     * speed, and playback if the local player was playing.
     */
    void startSession(CastSession session, double startTime, boolean autoplay, float playbackSpeed) {
        if (!PlayerUtils.isCastConnected(session)) {
            return;
        }

        getCastService().sendReceiverConfig();
        getCastService().callRemoteMethod("load", getSettings().getPlayerConfiguration().getSourceConfiguration());
        seek(startTime);
        setPlaybackSpeed(playbackSpeed);
        if (autoplay) {
            play();
        }
    }

    // endregion

    // region source

    void setup(PlayerConfiguration config) {
        if (isCasting()) {
            getCastService().sendReceiverConfig();
        }
    }

    void load(SourceConfiguration sourceConfig) {
        callIfCasting("load", sourceConfig);
    }

    void unload() {
        callIfCasting("unload");
    }

    void destroy() {
        unregisterServices();
    }

    // endregion

    // region remote calls

    void setMaxSelectableVideoBitrate(int bitrate) {
        callIfCasting("setMaxSelectableVideoBitrate", bitrate);
    }

    boolean isAd() {
        return false;
    }

    void skipAd() {
        callIfCasting("skipAd");
    }

    void scheduleAd(AdItem adItem) {
        callIfCasting("scheduleAd", adItem);
    }

    boolean isStereo() {
        return stereo;
    }

    void setStereo(boolean stereo) {
        this.stereo = stereo;
        callIfCasting("setStereo", stereo);
    }

    void enableGyroscope() {
        gyroscopeEnabled = true;
        callIfCasting("enableGyroscope");
    }

    void disableGyroscope() {
        gyroscopeEnabled = false;
        callIfCasting("disableGyroscope");
    }

    boolean isGyroscopeEnabled() {
        return gyroscopeEnabled;
    }

    void enableTouchControl() {
        touchControlEnabled = true;
        callIfCasting("enableTouchControl");
    }

    void disableTouchControl() {
        touchControlEnabled = false;
        callIfCasting("disableTouchControl");
    }

    boolean isTouchControlEnabled() {
        return touchControlEnabled;
    }

    ViewingDirection getViewingDirection() {
        return viewingDirection;
    }

    void setViewingDirection(ViewingDirection direction) {
        viewingDirection = direction;
        callIfCasting("setViewingDirection", direction);
    }

    void moveViewingDirection(Vector3 velocity) {
        callIfCasting("moveViewingDirection", velocity);
    }

    double getViewingDirectionChangeEventInterval() {
        return viewingDirectionChangeEventInterval;
    }

    void setViewingDirectionChangeEventInterval(double seconds) {
        viewingDirectionChangeEventInterval = seconds;
        callIfCasting("setViewingDirectionChangeEventInterval", seconds);
    }

    double getViewingDirectionChangeThreshold() {
        return viewingDirectionChangeThreshold;
    }

    void setViewingDirectionChangeThreshold(double degrees) {
        viewingDirectionChangeThreshold = degrees;
        callIfCasting("setViewingDirectionChangeThreshold", degrees);
    }

    /**
     * The receiver draws its own VR view, so a local renderer plays no part there.
     */
    void setVrRenderer(VrRenderer renderer) {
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

    private void callIfCasting(String method, Object... args) {
        if (isCasting()) {
            getCastService().callRemoteMethod(method, args);
        }
    }

    private CastService getCastService() {
        return services.getService(CastService.class);
    }

    private PlayerSettings getSettings() {
        return services.getService(PlayerSettings.class);
    }
}
