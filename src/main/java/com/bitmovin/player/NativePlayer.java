package com.bitmovin.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bitmovin.player.api.ErrorCodes;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.SubtitleTrackController;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.network.datasource.OfflineDataSourceFactory;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.selection.OverridableTrackSelector;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.Service;
import com.bitmovin.player.services.ads.AdControl;
import com.bitmovin.player.services.ads.AdsService;
import com.bitmovin.player.services.audio.AudioTrackControl;
import com.bitmovin.player.services.audio.AudioTrackManager;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.impression.ImpressionTracker;
import com.bitmovin.player.services.licensing.LicensingService;
import com.bitmovin.player.services.metadata.MetadataService;
import com.bitmovin.player.services.playback.CastPlaybackControls;
import com.bitmovin.player.services.playback.PlaybackService;
import com.bitmovin.player.services.quality.audio.AudioQualityControl;
import com.bitmovin.player.services.quality.audio.LocalAudioQualityService;
import com.bitmovin.player.services.quality.video.LocalVideoQualityService;
import com.bitmovin.player.services.quality.video.VideoQualityControl;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.subtitles.LocalSubtitleController;
import com.bitmovin.player.services.subtitles.SubtitleSelector;
import com.bitmovin.player.services.thumbnail.ThumbnailManager;
import com.bitmovin.player.services.thumbnail.ThumbnailProvider;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;
import com.bitmovin.player.services.timing.TimerPlaybackTime;
import com.bitmovin.player.vr.UpdateCallback;
import com.bitmovin.player.vr.VrRenderer;
import com.bitmovin.player.vr.orientation.OrientationProvider;
import com.bitmovin.player.vr.orientation.ViewingDirectionController;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The local player: one {@link PlaybackEngine} with the NATIVE-scope services registered around
 * it. Each call goes to the service that owns it; a call whose service is missing does nothing and
 * answers the service's empty value.
 */
class NativePlayer {
    private final Context context;
    private final ScopedServices services;
    private final OverridableTrackSelector trackSelector;
    private final PlaybackEngine engine;
    private final List<Service> ownServices = new ArrayList<>();
    private final ViewingDirectionController viewingDirectionController;

    private boolean sourceLoaded = false;
    private boolean stereo = false;
    private ViewGroup adViewGroup;
    private VrRenderer vrRenderer;

    private final UpdateCallback vrUpdateCallback = new UpdateCallback() {
        @Override
        public void onUpdate(double deltaSeconds) {
            viewingDirectionController.advance(deltaSeconds);
        }
    };

    /**
     * @param hasClipboard not used by the local player
     */
    NativePlayer(Context context, ScopedServices services, boolean hasClipboard) {
        this.context = context;
        this.services = services;
        this.trackSelector = new OverridableTrackSelector();
        // The plain engine buffers by itself: its load control takes no settings.
        this.engine = new PlaybackEngine(context, trackSelector, new LoadControl() { });

        // Peers are looked up by their registry keys, so a service is registered after the ones
        // it reads: the audio tracks keep the audio quality across a track switch.
        TrackSelection.Factory selectionFactory = new FixedTrackSelection.Factory();
        register(new PlaybackService(services, engine));
        register(new TimerPlaybackTime(services, engine));
        register(new LocalVideoQualityService(services, engine, trackSelector, selectionFactory));
        register(new LocalAudioQualityService(services, engine, trackSelector, selectionFactory));
        register(new AudioTrackManager(services, engine, trackSelector, selectionFactory));
        register(new LocalSubtitleController(services, engine, trackSelector));
        register(new ThumbnailManager(context, services));
        register(new MetadataService(services, engine));
        register(new LicensingService(services));
        register(new ImpressionTracker(context.getSharedPreferences("player_impressions", Context.MODE_PRIVATE), services));
        if (AdsService.isImaAvailable()) { // ads (issue 12)
            register(new AdsService(services, context));
        }

        viewingDirectionController = new ViewingDirectionController(context, services);
    }

    private void register(Service service) {
        services.register(service);
        ownServices.add(service);
    }

    /**
     * Loads the source of the configuration, if it has one.
     */
    void setup(PlayerConfiguration config) throws PlayerException {
        if (config.getSourceItem() != null) {
            load(config.getSourceConfiguration());
        }
    }

    /**
     * Replaces the current source by the first item of the configuration: the engine gets the DRM
     * session manager of its DRM configuration (none for clear content) and the media source of
     * its type, and the services learn of it through SourceLoadedEvent.
     */
    void load(SourceConfiguration sourceConfig) throws PlayerException {
        SourceItem item = sourceConfig.getFirstSourceItem();
        if (item == null) {
            throw new PlayerException(ErrorCodes.SOURCE_ERROR, "The source configuration has no source");
        }

        unload();

        engine.setDrmSessionManager(createDrmSessionManager(item));
        engine.prepare(createMediaSource(item));
        viewingDirectionController.reinitialize();

        sourceLoaded = true;
        getEventDispatcher().dispatch(OnSourceLoadedListener.class, new SourceLoadedEvent(item));
    }

    private DefaultDrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(SourceItem item) throws PlayerException {
        List<DRMConfiguration> drmConfigurations = item.getDrmConfigurations();
        if (drmConfigurations == null || drmConfigurations.isEmpty()) {
            return null;
        }

        DRMConfiguration drmConfiguration = drmConfigurations.get(0);
        if (!C.WIDEVINE_UUID.equals(drmConfiguration.getUuid())) {
            throw new PlayerException(ErrorCodes.DRM_UNSUPPORTED, "Unsupported DRM scheme " + drmConfiguration.getUuid());
        }
        return new DefaultDrmSessionManager<>(drmConfiguration.getUuid());
    }

    private MediaSource createMediaSource(SourceItem item) throws PlayerException {
        DataSource.Factory dataSourceFactory = new OfflineDataSourceFactory(context, getSettings().getUserAgent(), null);

        switch (item.getType()) {
            case DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(item.getDashSource().getUrl()));
            case HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(item.getHlsSource().getUrl()));
            case SMOOTH:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(item.getSmoothSource().getUrl()));
            case PROGRESSIVE:
                if (!item.getProgressiveSources().isEmpty()) {
                    return new ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(item.getProgressiveSources().get(0).getUrl()));
                }
            default:
                throw new PlayerException(ErrorCodes.SOURCE_ERROR, "The source has no media");
        }
    }

    void preload() {
        // The engine loads from prepare on, so a loaded source is already loading.
    }

    void unload() {
        if (!sourceLoaded) {
            return;
        }

        sourceLoaded = false;
        engine.stop();
        getEventDispatcher().dispatch(OnSourceUnloadedListener.class, new SourceUnloadedEvent());
    }

    void destroy() {
        unload();
        setVrRenderer(null);
        for (Service service : ownServices) {
            services.unregister(service.getType());
        }
        ownServices.clear();
        engine.release();
    }

    /**
     * Local playback stays paused on return to the foreground: the app decides when to play again
     * (the fragment does after an orientation change).
     */
    void onResume() {
    }

    // region playback

    void play() {
        if (getPlayback() != null) {
            getPlayback().play();
        }
    }

    void pause() {
        if (getPlayback() != null) {
            getPlayback().pause();
        }
    }

    void seek(double time) {
        if (getPlayback() != null) {
            getPlayback().seek(time);
        }
    }

    void timeShift(double offset) {
        if (getPlayback() != null) {
            getPlayback().setTimeShift(offset);
        }
    }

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

    int getVolume() {
        return getPlayback() != null ? getPlayback().getVolume() : 0;
    }

    void setPlaybackSpeed(float speed) {
        if (getPlayback() != null) {
            getPlayback().setPlaybackSpeed(speed);
        }
    }

    float getPlaybackSpeed() {
        return getPlayback() != null ? getPlayback().getPlaybackSpeed() : 1f;
    }

    double getVideoBufferLength() {
        return getPlayback() != null ? getPlayback().getVideoBufferLength() : 0;
    }

    double getAudioBufferLength() {
        return getPlayback() != null ? getPlayback().getAudioBufferLength() : 0;
    }

    int getDroppedVideoFrames() {
        return getPlayback() != null ? getPlayback().getDroppedFrames() : 0;
    }

    double getCurrentTime() {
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

    void setSurface(Surface surface) {
        engine.setSurface(surface);
    }

    void setSurface(SurfaceHolder surfaceHolder) {
        engine.setSurfaceHolder(surfaceHolder);
    }

    // endregion

    // region qualities and tracks

    VideoQuality[] getAvailableVideoQualities() {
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

    void setVideoQuality(String id) {
        VideoQualityControl control = services.getService(VideoQualityControl.class);
        if (control != null) {
            control.setQuality(id);
        }
    }

    /**
     * Kept in the adaptation configuration, where the adaptation reads its limits.
     */
    void setMaxSelectableVideoBitrate(int bitrate) {
        getSettings().getPlayerConfiguration().getAdaptationConfiguration().setMaxSelectableVideoBitrate(bitrate);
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
        if (selector == null || track == null) {
            return null;
        }
        selector.addSubtitle(track);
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
        return provider != null ? provider.thumbnailAt(time) : null;
    }

    // endregion

    // region ads

    /**
     * Kept for the ads service, which plays its ads in this container.
     */
    void setAdViewGroup(ViewGroup adViewGroup) {
        this.adViewGroup = adViewGroup;
        if (getAds() != null) { // ads (issue 12)
            getAds().setAdContainer(adViewGroup);
        }
    }

    boolean isAd() {
        return getAds() != null && getAds().isPlayingAd(); // ads (issue 12)
    }

    void skipAd() {
        if (getAds() != null) { // ads (issue 12)
            getAds().skipAd();
        }
    }

    void scheduleAd(AdItem adItem) {
        if (getAds() != null) { // ads (issue 12)
            getAds().addAd(adItem);
        }
    }

    private AdControl getAds() { // ads (issue 12)
        return services.getService(AdControl.class);
    }

    // endregion

    // region VR

    /**
     * The renderer advances the viewing direction once per frame.
     */
    void setVrRenderer(VrRenderer renderer) {
        if (vrRenderer != null) {
            vrRenderer.removeUpdateCallback(vrUpdateCallback);
        }
        vrRenderer = renderer;
        if (vrRenderer != null) {
            vrRenderer.addUpdateCallback(vrUpdateCallback);
        }
    }

    boolean isStereo() {
        return stereo;
    }

    void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    ViewingDirection getViewingDirection() {
        return viewingDirectionController.getViewingDirection();
    }

    void setViewingDirection(ViewingDirection direction) {
        viewingDirectionController.resetDirection(direction);
    }

    void moveViewingDirection(Vector3 velocity) {
        viewingDirectionController.startFling(velocity);
    }

    double getViewingDirectionChangeEventInterval() {
        return viewingDirectionController.getChangeEventInterval();
    }

    void setViewingDirectionChangeEventInterval(double seconds) {
        viewingDirectionController.setChangeEventInterval(seconds);
    }

    double getViewingDirectionChangeThreshold() {
        return viewingDirectionController.getChangeThreshold();
    }

    void setViewingDirectionChangeThreshold(double degrees) {
        viewingDirectionController.setChangeThreshold(degrees);
    }

    void enableGyroscope() {
        viewingDirectionController.enableGyroscope();
    }

    void disableGyroscope() {
        viewingDirectionController.disableGyroscope();
    }

    boolean isGyroscopeEnabled() {
        return viewingDirectionController.isGyroscopeEnabled();
    }

    void enableTouchControl() {
        viewingDirectionController.enableTouch();
    }

    void disableTouchControl() {
        viewingDirectionController.disableTouch();
    }

    boolean isTouchControlEnabled() {
        return viewingDirectionController.isTouchEnabled();
    }

    void setGyroscopicOrientationProvider(OrientationProvider provider) {
        viewingDirectionController.setPrimaryProvider(provider);
    }

    OrientationProvider getGyroscopicOrientationProvider() {
        return viewingDirectionController.getPrimaryProvider();
    }

    void setTouchOrientationProvider(OrientationProvider provider) {
        viewingDirectionController.setSecondaryProvider(provider);
    }

    OrientationProvider getTouchOrientationProvider() {
        return viewingDirectionController.getSecondaryProvider();
    }

    // endregion

    private CastPlaybackControls getPlayback() {
        return services.getService(CastPlaybackControls.class);
    }

    private PlaybackTimeProvider getTime() {
        return services.getService(PlaybackTimeProvider.class);
    }

    private PlayerSettings getSettings() {
        return services.getService(PlayerSettings.class);
    }

    private EventDispatcher getEventDispatcher() {
        return services.getService(EventDispatcher.class);
    }
}
