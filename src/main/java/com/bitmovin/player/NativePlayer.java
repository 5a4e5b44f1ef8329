/*
 * Drives local playback on one engine. The constructor creates a track selector that the engine
 * shares with the quality, audio and subtitle services, registers the NATIVE-scope services in a
 * fixed order, and builds the VR viewing direction controller. load checks the first source item
 * and unloads the previous source. It then gives the engine a DRM session manager and a media
 * source merged with side-loaded subtitles, and only then announces the source. The sourceLoaded
 * flag pairs each SourceLoaded event with at most one SourceUnloaded event. destroy unloads,
 * detaches the VR renderer, unregisters the services and releases the engine, in that order.
 */
package com.bitmovin.player;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bitmovin.player.api.ErrorCodes;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.network.datasource.OfflineDataSourceFactory;
import com.bitmovin.player.offline.OfflineSourceItem;
import com.bitmovin.player.offline.download.SimpleCacheProvider;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.selection.OverridableTrackSelector;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.ads.AdControl;
import com.bitmovin.player.services.ads.AdsService;
import com.bitmovin.player.services.audio.AudioTrackManager;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.impression.ImpressionTracker;
import com.bitmovin.player.services.licensing.LicensingService;
import com.bitmovin.player.services.metadata.MetadataService;
import com.bitmovin.player.services.playback.PlaybackService;
import com.bitmovin.player.services.quality.audio.LocalAudioQualityService;
import com.bitmovin.player.services.quality.video.LocalVideoQualityService;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.subtitles.LocalSubtitleController;
import com.bitmovin.player.services.thumbnail.ThumbnailManager;
import com.bitmovin.player.services.timing.TimerPlaybackTime;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.vr.UpdateCallback;
import com.bitmovin.player.vr.VrRenderer;
import com.bitmovin.player.vr.orientation.OrientationProvider;
import com.bitmovin.player.vr.orientation.ViewingDirectionController;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.RepresentationKey;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local player: one {@link PlaybackEngine} with the NATIVE-scope services registered around
 * it. It turns a source into the engine's media source, and its VR view follows a viewing
 * direction controller.
 */
class NativePlayer extends ScopedPlayer {
    /**
     * Used to build data sources and the thumbnail and impression services.
     */
    private final Context context;
    /**
     * The engine and the track services share this one selector, so a track override made by a
     * service applies to this engine.
     */
    private final OverridableTrackSelector trackSelector;
    private final PlaybackEngine engine;
    private final ViewingDirectionController viewingDirectionController;

    /**
     * True from a finished load until unload; a load that throws leaves it false.
     */
    private boolean sourceLoaded = false;
    /**
     * Only stored and returned by isStereo.
     */
    private boolean stereo = false;
    /**
     * The renderer that currently carries vrUpdateCallback, or null when none is attached.
     */
    private VrRenderer vrRenderer;

    /**
     * A single instance, so the same object can be removed from the renderer it was added to.
     */
    private final UpdateCallback vrUpdateCallback = new UpdateCallback() {
        @Override
        public void onUpdate(double deltaSeconds) {
            // The renderer passes the time since its last frame, and the controller advances by
            // that amount.
            viewingDirectionController.advance(deltaSeconds);
        }
    };

    /**
     * @param hasClipboard not used by the local player
     */
    NativePlayer(Context context, ScopedServices services, boolean hasClipboard) {
        super(services);
        this.context = context;
        this.trackSelector = new OverridableTrackSelector();
        // The plain engine buffers by itself: its load control takes no settings.
        this.engine = new PlaybackEngine(context, trackSelector, new LoadControl() { });

        // The audio tracks keep the audio quality across a track switch, so they come after it.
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
        // Impressions are kept in the app's default shared preferences.
        register(new ImpressionTracker(PreferenceManager.getDefaultSharedPreferences(context), services));
        // Without IMA no ads service is registered; every ad method below then does nothing and
        // isAd is false.
        if (AdsService.isImaAvailable()) {
            register(new AdsService(services, context));
        }

        // Built after the services, and it takes the same services.
        viewingDirectionController = new ViewingDirectionController(context, services);
    }

    /**
     * Loads the source of the configuration, if it has one.
     */
    void setup(PlayerConfiguration config) throws PlayerException {
        // A configuration without a source item loads nothing and dispatches no event.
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
        // Only the first item is played; later items are ignored here.
        SourceItem item = sourceConfig.getFirstSourceItem();
        if (item == null) {
            // Thrown before unload, so the current source stays loaded when the new configuration
            // has no item.
            throw new PlayerException(ErrorCodes.SOURCE_ERROR, "The source configuration has no source");
        }

        // Dispatches SourceUnloaded for the previous source, if there is one. From here on, a
        // failure below leaves no source loaded, sourceLoaded false, and no SourceLoaded event.
        unload();

        // Set before prepare, so the engine has this item's DRM session manager when it prepares;
        // the manager is null for clear content.
        engine.setDrmSessionManager(createDrmSessionManager(item));
        engine.prepare(addSubtitleSources(createMediaSource(item), item));
        // The viewing direction starts fresh for each source.
        viewingDirectionController.reinitialize();

        sourceLoaded = true;
        // Dispatched last, once the engine is prepared and the flag is set.
        getEventDispatcher().dispatch(OnSourceLoadedListener.class, new SourceLoadedEvent(item));
    }

    private DefaultDrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(SourceItem item) throws PlayerException {
        List<DRMConfiguration> drmConfigurations = item.getDrmConfigurations();
        // No DRM configurations means clear content, so the manager is null.
        if (drmConfigurations == null || drmConfigurations.isEmpty()) {
            return null;
        }

        // Only the first DRM configuration is used.
        DRMConfiguration drmConfiguration = drmConfigurations.get(0);
        // Any scheme other than Widevine fails with DRM_UNSUPPORTED, which happens after the
        // previous source was already unloaded.
        if (!C.WIDEVINE_UUID.equals(drmConfiguration.getUuid())) {
            throw new PlayerException(ErrorCodes.DRM_UNSUPPORTED, "Unsupported DRM scheme " + drmConfiguration.getUuid());
        }
        return new DefaultDrmSessionManager<>(drmConfiguration.getUuid());
    }

    private MediaSource createMediaSource(SourceItem item) throws PlayerException {
        // Network reads carry the user agent from the player settings.
        DataSource.Factory dataSourceFactory = new OfflineDataSourceFactory(context, getSettings().getUserAgent(), null);
        if (item instanceof OfflineSourceItem) {
            // A downloaded source reads from its cache; the DASH manifest keeps the downloaded tracks.
            dataSourceFactory = new CacheDataSourceFactory(
                    SimpleCacheProvider.getInstance().getCache(((OfflineSourceItem) item).getCacheFile()), dataSourceFactory);
        }

        switch (item.getType()) {
            case DASH:
                try {
                    return new DashMediaSource.Factory(dataSourceFactory)
                            .setManifestParser(PlayerUtils.createOfflineParser(item, new DashManifestParser(), RepresentationKey.class))
                            .createMediaSource(Uri.parse(item.getDashSource().getUrl()));
                } catch (IOException e) {
                    // Building the offline manifest parser failed; the IOException itself is not
                    // attached to the PlayerException.
                    throw new PlayerException(ErrorCodes.SOURCE_ERROR, "The downloaded tracks cannot be read");
                }
            case HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(item.getHlsSource().getUrl()));
            case SMOOTH:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(item.getSmoothSource().getUrl()));
            case PROGRESSIVE:
                // Only the first progressive file is played.
                if (!item.getProgressiveSources().isEmpty()) {
                    return new ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(item.getProgressiveSources().get(0).getUrl()));
                }
                // An item without a file has no media.
            default:
                // Reached for any other type and, by fall-through, for a progressive item without
                // a file.
                throw new PlayerException(ErrorCodes.SOURCE_ERROR, "The source has no media");
        }
    }

    /**
     * Side-loaded subtitle files (tracks with a URL) play beside the stream, each as a text track
     * whose format id is the track's id.
     */
    private MediaSource addSubtitleSources(MediaSource mediaSource, SourceItem item) {
        List<MediaSource> sources = new ArrayList<>();
        sources.add(mediaSource);
        // Subtitle files use a plain data source, not the cache one. Even for an offline item,
        // they are not read from the download cache.
        SingleSampleMediaSource.Factory factory = new SingleSampleMediaSource.Factory(
                new OfflineDataSourceFactory(context, getSettings().getUserAgent(), null));
        for (SubtitleTrack track : item.getSubtitleTracks()) {
            // Tracks without a URL are not side-loaded and are skipped.
            if (track.getUrl() != null && !track.getUrl().isEmpty()) {
                // A declared MIME type wins; otherwise it is guessed from the URL.
                String mimeType = track.getMimeType() != null ? track.getMimeType()
                        : PlayerUtils.guessSubtitleMimeType(track.getUrl());
                // No selection flags are set; the track's id and language are carried in the
                // format.
                Format format = Format.createTextSampleFormat(track.getId(), mimeType, 0, track.getLanguage());
                sources.add(factory.createMediaSource(Uri.parse(track.getUrl()), format, C.TIME_UNSET));
            }
        }
        // Without side-loaded tracks, the stream is returned as it is; two subtitle files give a
        // merging source of three.
        return sources.size() == 1 ? mediaSource : new MergingMediaSource(sources.toArray(new MediaSource[0]));
    }

    void preload() {
        // The engine loads from prepare on, so a loaded source is already loading.
    }

    void unload() {
        // With nothing to unload there is no SourceUnloaded event, so a first load dispatches only
        // SourceLoaded.
        if (!sourceLoaded) {
            return;
        }

        sourceLoaded = false;
        // Stopped, not released, because the next load prepares the same engine again.
        engine.stop();
        getEventDispatcher().dispatch(OnSourceUnloadedListener.class, new SourceUnloadedEvent());
    }

    void destroy() {
        // Unload runs first, so SourceUnloaded reaches the services before they are unregistered;
        // the engine is released last.
        unload();
        setVrRenderer(null);
        unregisterServices();
        engine.release();
    }

    /**
     * Local playback stays paused on return to the foreground: the app decides when to play again
     * (the fragment does after an orientation change).
     */
    void onResume() {
    }

    void setSurface(Surface surface) {
        engine.setSurface(surface);
    }

    void setSurface(SurfaceHolder surfaceHolder) {
        engine.setSurfaceHolder(surfaceHolder);
    }

    /**
     * Kept in the adaptation configuration of the player's settings.
     */
    void setMaxSelectableVideoBitrate(int bitrate) {
        // Only written into the adaptation configuration of the settings; this method makes no
        // engine call.
        getSettings().getPlayerConfiguration().getAdaptationConfiguration().setMaxSelectableVideoBitrate(bitrate);
    }

    // region ads

    /**
     * The ads service plays its ads in this container.
     */
    void setAdViewGroup(ViewGroup adViewGroup) {
        // Without an ads service the container is ignored.
        if (getAds() != null) {
            getAds().setAdContainer(adViewGroup);
        }
    }

    /**
     * No ad plays without the ads service.
     */
    boolean isAd() {
        return getAds() != null && getAds().isPlayingAd();
    }

    void skipAd() {
        if (getAds() != null) {
            getAds().skipAd();
        }
    }

    void scheduleAd(AdItem adItem) {
        if (getAds() != null) {
            getAds().addAd(adItem);
        }
    }

    private AdControl getAds() {
        // Null when no AdControl service is registered; each ad method checks for that.
        return services.getService(AdControl.class);
    }

    // endregion

    // region VR

    /**
     * The renderer advances the viewing direction once per frame.
     */
    void setVrRenderer(VrRenderer renderer) {
        // The old renderer loses the callback first, so only the current renderer advances the
        // controller.
        if (vrRenderer != null) {
            vrRenderer.removeUpdateCallback(vrUpdateCallback);
        }
        vrRenderer = renderer;
        // A null renderer only detaches the old one, which destroy relies on.
        if (vrRenderer != null) {
            vrRenderer.addUpdateCallback(vrUpdateCallback);
        }
    }

    boolean isStereo() {
        return stereo;
    }

    void setStereo(boolean stereo) {
        // Only stored and returned by isStereo.
        this.stereo = stereo;
    }

    ViewingDirection getViewingDirection() {
        return viewingDirectionController.getViewingDirection();
    }

    void setViewingDirection(ViewingDirection direction) {
        // Sets the direction outright through the controller.
        viewingDirectionController.resetDirection(direction);
    }

    void moveViewingDirection(Vector3 velocity) {
        // Handed to the controller as a fling velocity.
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
        // The gyroscopic provider is the controller's primary provider, and the touch provider is
        // its secondary.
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

    private PlayerSettings getSettings() {
        // Looked up in the shared services on each call.
        return services.getService(PlayerSettings.class);
    }

    private EventDispatcher getEventDispatcher() {
        return services.getService(EventDispatcher.class);
    }
}
