/*
 * Presents one player API over two backends: a local NativePlayer that is always built, and a
 * CastPlayer that is built only when casting is enabled and the cast manager is initialized. Each
 * public call first returns a fixed fallback once destroy() has run. Otherwise it forwards to the
 * cast player while a session is active (for transport commands also while connecting) and to the
 * local player in all other cases; several configuration setters go to both. The constructor
 * registers an event dispatcher, settings and an error service in a GLOBAL service scope and gives
 * each backend its own scope. Private listeners on that dispatcher move position, play state and
 * mute between the backends as casting starts and stops, and unload or destroy the player on
 * errors.
 */
package com.bitmovin.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.bitmovin.player.api.PlayerAPI;
import com.bitmovin.player.api.RemoteControlAPI;
import com.bitmovin.player.api.event.EventHandler;
import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent;
import com.bitmovin.player.api.event.data.DestroyEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.api.event.listener.OnCastStartedListener;
import com.bitmovin.player.api.event.listener.OnCastStoppedListener;
import com.bitmovin.player.api.event.listener.OnCastWaitingForDeviceListener;
import com.bitmovin.player.api.event.listener.OnDestroyListener;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.cast.BitmovinCastManager;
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
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.ServiceManager;
import com.bitmovin.player.services.ServiceScope;
import com.bitmovin.player.services.error.ErrorLogger;
import com.bitmovin.player.services.error.ErrorService;
import com.bitmovin.player.services.events.DefaultEventDispatcher;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.settings.PlayerSettingsImpl;
import com.bitmovin.player.vr.VrRenderer;
import com.bitmovin.player.vr.orientation.OrientationProvider;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * Fallbacks after destroy follow one convention: negative infinity for doubles and floats,
 * Integer.MIN_VALUE for volume, 0 for dropped frames, false for booleans, null for objects and a
 * new empty array for array getters.
 */
public class BitmovinPlayer implements PlayerAPI, RemoteControlAPI, EventHandler {
    /**
     * Created on every constructor path, so methods without a cast check dereference it directly.
     */
    private NativePlayer nativePlayer;
    /**
     * Stays null unless shouldUseCast() was true during construction; every access sits behind a
     * shouldUseCast() check.
     */
    private CastPlayer castPlayer;
    private Context context;
    /**
     * Hands out separate scopes: GLOBAL for this facade, and NATIVE and CAST for the two backends.
     */
    private ServiceManager serviceRegistry;
    /**
     * GLOBAL scope holding the dispatcher, settings and error service that registerServices() adds
     * and destroy() removes again.
     */
    private ScopedServices services;
    /**
     * Set once by destroy() and never cleared, so a destroyed instance ignores commands for good
     * and a new player must be built.
     */
    private boolean destroyed = false;
    /**
     * True between onPause() and onResume(); read when casting stops so local playback is not
     * restarted while the app is hidden.
     */
    private boolean inBackground = false;
    /**
     * The default is overwritten by the constructor, so it only matters before construction
     * finishes.
     */
    private boolean castEnabled = true;
    /**
     * Written by the waiting-for-device listener and read by the cast-started listener; it starts
     * false, and a start with no waiting event before it reuses whatever value an earlier session
     * left.
     */
    private boolean resumeAfterCast = false;

    /**
     * Hands playback back from the receiver to the local player when a cast session ends.
     */
    private OnCastStoppedListener castStoppedListener = new OnCastStoppedListener() {
        @Override
        public void onCastStopped(CastStoppedEvent event) {
            // A live stream is positioned by a time-shift offset rather than an absolute time, so
            // the receiver's offset is copied instead of its current time.
            if (nativePlayer.isLive()) {
                nativePlayer.timeShift(castPlayer.getTimeShift());
            } else {
                nativePlayer.seek(castPlayer.getCurrentTime());
            }

            // Local playback resumes only if the receiver was still playing and the app is in the
            // foreground; in any other case the local player is left in its current state.
            if (castPlayer.isPlaying() && !inBackground) {
                nativePlayer.play();
            }

            // The receiver's mute state is applied in both branches, so a mute or unmute done
            // during the session carries over to local playback.
            if (castPlayer.isMuted()) {
                nativePlayer.mute();
            } else {
                nativePlayer.unmute();
            }
        }
    };

    /**
     * Moves the current local session to the receiver once a cast session has started.
     */
    private OnCastStartedListener castStartedListener = new OnCastStartedListener() {

        @Override
        public void onCastStarted(CastStartedEvent event) {
            // Only muting is carried over; an unmuted local player leaves the cast player's mute
            // state as it is.
            if (nativePlayer.isMuted()) {
                castPlayer.mute();
            }

            // The session is taken from the shared CastContext of the Google Cast framework, not
            // from the event.
            CastSession session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
            // The receiver starts at the local position and speed, and resumeAfterCast decides
            // whether it plays. Example: local playback running at 42.5 s at speed 1.5 when the
            // waiting event fired gives startSession(session, 42.5, true, 1.5).
            castPlayer.startSession(session, nativePlayer.getCurrentTime(), resumeAfterCast, nativePlayer.getPlaybackSpeed());
        }
    };

    /**
     * Runs while a device is still being chosen: records whether local playback was running, then
     * pauses it so the two backends do not play at once.
     */
    private OnCastWaitingForDeviceListener castWaitingListener = new OnCastWaitingForDeviceListener() {
        @Override
        public void onCastWaitingForDevice(CastWaitingForDeviceEvent event) {
            // The flag must be captured before pause(), since afterwards isPlaying() would report
            // false and the receiver would never resume.
            resumeAfterCast = nativePlayer.isPlaying();
            nativePlayer.pause();
        }
    };

    /**
     * Reacts to every error event on the global dispatcher by unloading both backends, and for
     * three codes destroys the player as well.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(ErrorEvent event) {
            // unload() must run before destroy(); once destroyed is set, unload() would return
            // early and the backends would not be unloaded through this path.
            unload();

            // these error codes leave the player unusable
            switch (event.getCode()) {
                case 1016:
                case 1017:
                case 1018:
                    // Other codes leave the player unloaded but still usable; these three also
                    // dispatch a DestroyEvent, tear down both backends and unregister the
                    // services.
                    destroy();
                    break;
            }
        }
    };

    /**
     * Uses a default configuration, with cast and clipboard both enabled through the chained
     * constructors.
     */
    public BitmovinPlayer(Context context) {
        this(context, new PlayerConfiguration());
    }

    public BitmovinPlayer(Context _context, PlayerConfiguration _config) {
        this(_context, _config, true);
    }

    /**
     * Lets subclasses turn casting off; when false, no CastPlayer and no cast listeners are
     * created and every cast branch is skipped.
     */
    protected BitmovinPlayer(Context _context, PlayerConfiguration _config, boolean castEnabled) {
        this(_context, _config, castEnabled, true);
    }

    /**
     * Services must be registered before the error listener is added and before the configuration
     * is stored, because both steps look services up in the GLOBAL scope.
     */
    BitmovinPlayer(Context _context, PlayerConfiguration _config, boolean castEnabled, boolean hasClipboard) {
        context = _context;
        serviceRegistry = new ServiceManager();
        services = serviceRegistry.forScope(ServiceScope.GLOBAL);
        this.castEnabled = castEnabled;

        registerServices();
        getEventService().addListener(errorListener);

        // A null configuration falls back to a default one, the same rule setup() applies.
        PlayerConfiguration config = _config == null ? new PlayerConfiguration() : _config;
        getSettingsService().setPlayerConfiguration(config);

        // The local backend gets its own NATIVE scope and the hasClipboard flag, which nothing
        // else in this class reads.
        nativePlayer = new NativePlayer(_context, serviceRegistry.forScope(ServiceScope.NATIVE), hasClipboard);

        // Cast support is decided here once; castPlayer and the three cast listeners exist only if
        // this is true now.
        if (shouldUseCast()) {
            // The cast manager singleton is given the current context before the CastPlayer is
            // built from the shared CastContext.
            BitmovinCastManager.getInstance().updateContext(_context);
            castPlayer = new CastPlayer(CastContext.getSharedInstance(_context), serviceRegistry.forScope(ServiceScope.CAST));
            registerCastListeners();
        }
    }

    /**
     * Both conditions must hold: the constructor flag and a cast manager initialized elsewhere. It
     * is evaluated on every call rather than cached.
     */
    private boolean shouldUseCast() {
        return castEnabled && BitmovinCastManager.isInitialized();
    }

    /**
     * Services are registered as instances but unregisterServices() removes them by interface
     * class, so the two methods must list the same three types.
     */
    private void registerServices() {
        EventDispatcher dispatcher = new DefaultEventDispatcher();
        services.register(dispatcher);

        PlayerSettings settings = new PlayerSettingsImpl(services, context);
        services.register(settings);

        // The error service is the target of every reportError call made by setup() and load().
        ErrorService errorService = new ErrorLogger(services, context);
        services.register(errorService);
    }

    /**
     * Called only from destroy(), after both backends have been destroyed.
     */
    private void unregisterServices() {
        services.unregister(EventDispatcher.class);
        services.unregister(PlayerSettings.class);
        services.unregister(ErrorService.class);
    }

    /**
     * Added only when a CastPlayer exists, since each of these listeners dereferences castPlayer.
     */
    private void registerCastListeners() {
        getEventService().addListener(castStoppedListener);
        getEventService().addListener(castStartedListener);
        getEventService().addListener(castWaitingListener);
    }

    /**
     * Pauses local playback while the player is in the background.
     */
    public void onPause() {
        if (destroyed) {
            return;
        }

        // The flag is set even when nothing is playing, so a later cast stop will not auto-play.
        // Only the local player is paused; a running cast session is left alone.
        inBackground = true;
        if (nativePlayer.isPlaying()) {
            nativePlayer.pause();
        }
    }

    /**
     * Resumes the local player when it returns to the foreground.
     */
    public void onResume() {
        if (destroyed) {
            return;
        }

        // Clearing the flag lets the cast-stopped listener resume local playback again; this
        // method itself does not call play().
        inBackground = false;
        nativePlayer.onResume();
    }

    /**
     * See {@link PlayerAPI#setSurface(Surface)}
     */
    @Override
    public void setSurface(Surface surface) {
        if (destroyed) {
            return;
        }

        // Surfaces are local only; the cast player is never given a surface.
        nativePlayer.setSurface(surface);
    }

    /**
     * See {@link PlayerAPI#setAdViewGroup(ViewGroup)}
     */
    @Override
    public void setAdViewGroup(ViewGroup adViewGroup) {
        if (destroyed) {
            return;
        }

        // The ad view group is local only, like the surfaces.
        nativePlayer.setAdViewGroup(adViewGroup);
    }

    /**
     * See {@link PlayerAPI#setSurface(SurfaceHolder)}
     */
    @Override
    public void setSurface(SurfaceHolder surfaceHolder) {
        if (destroyed) {
            return;
        }

        nativePlayer.setSurface(surfaceHolder);
    }

    /**
     * See {@link PlayerAPI#getConfig()}
     */
    @Override
    public PlayerConfiguration getConfig() {
        // Returns the configuration held by the settings service, which the constructor and
        // setup() keep current.
        if (destroyed) {
            return null;
        }

        return getSettingsService().getPlayerConfiguration();
    }

    /**
     * See {@link PlayerAPI#setup(PlayerConfiguration)}
     */
    @Override
    public void setup(PlayerConfiguration config) {
        if (destroyed) {
            return;
        }

        try {
            // A null configuration becomes a default one rather than an error, unlike a null
            // source in load().
            if (config == null) {
                config = new PlayerConfiguration();
            }

            // The settings service is updated before the backends, so it holds the new
            // configuration even if a backend then throws.
            getSettingsService().setPlayerConfiguration(config);

            nativePlayer.setup(config);

            if (shouldUseCast()) {
                castPlayer.setup(config);
            }
        } catch (PlayerException e) {
            // A PlayerException is reported to the error service instead of propagated; if the
            // local setup throws, the cast player is not set up at all.
            getErrorService().reportError(e.getError());
        }
    }

    /**
     * See {@link PlayerAPI#load(SourceConfiguration)}
     */
    @Override
    public void load(SourceConfiguration sourceConfig) {
        if (destroyed) {
            return;
        }

        // The destroyed check runs first, so a destroyed player silently ignores a null source
        // instead of throwing.
        if (sourceConfig == null) {
            throw new IllegalArgumentException("SourceConfiguration must not be null");
        }

        try {
            // The source is stored before the backends load it, matching the order used in
            // setup().
            getSettingsService().setSourceConfiguration(sourceConfig);

            nativePlayer.load(sourceConfig);

            if (shouldUseCast()) {
                // Both backends receive the same source, so the receiver already has it when
                // casting starts; a local failure skips this step.
                castPlayer.load(sourceConfig);
            }
        } catch (PlayerException e) {
            getErrorService().reportError(e.getError());
        }
    }

    /**
     * See {@link PlayerAPI#preload()}
     */
    @Override
    public void preload() {
        if (destroyed) {
            return;
        }

        // Preloading is local only, with no cast branch.
        nativePlayer.preload();
    }

    /**
     * See {@link PlayerAPI#unload()}
     */
    @Override
    public void unload() {
        if (destroyed) {
            return;
        }

        // Both backends unload; errorListener reaches this method for every error code.
        nativePlayer.unload();

        if (shouldUseCast()) {
            castPlayer.unload();
        }
    }

    /**
     * See {@link PlayerAPI#destroy()}
     */
    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }

        // Set before anything else so re-entrant calls, for example from a DestroyEvent listener
        // or from errorListener, return immediately.
        destroyed = true;

        // Listeners receive the DestroyEvent while the backends and services are still intact.
        getEventService().dispatch(OnDestroyListener.class, new DestroyEvent());
        nativePlayer.destroy();

        if (shouldUseCast()) {
            castPlayer.destroy();
        }

        // Services are removed last because the dispatch above needs the event service.
        unregisterServices();
    }

    /**
     * See {@link PlayerAPI#play()}
     */
    @Override
    public void play() {
        if (destroyed) {
            return;
        }

        // Transport commands go to the receiver while casting or still connecting, otherwise to
        // the local player; pause, seek, mute, unmute, setVolume and the muted, paused, playing
        // and volume queries use the same rule.
        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            castPlayer.play();
        } else {
            nativePlayer.play();
        }
    }

    /**
     * See {@link PlayerAPI#pause()}
     */
    @Override
    public void pause() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            castPlayer.pause();
        } else {
            nativePlayer.pause();
        }
    }

    /**
     * See {@link PlayerAPI#seek(double)}
     */
    @Override
    public void seek(double time) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            castPlayer.seek(time);
        } else {
            nativePlayer.seek(time);
        }
    }

    /**
     * See {@link PlayerAPI#getCurrentTime()}
     */
    @Override
    public double getCurrentTime() {
        if (destroyed) {
            // Negative infinity is the time fallback after destroy; duration, time-shift, buffer
            // and viewing-direction getters return the same.
            return Double.NEGATIVE_INFINITY;
        }

        // Position and duration come from the receiver only once casting, not while connecting, so
        // during connection setup the local values are reported.
        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getCurrentTime();
        } else {
            return nativePlayer.getCurrentTime();
        }
    }

    /**
     * See {@link PlayerAPI#getDuration()}
     */
    @Override
    public double getDuration() {
        if (destroyed) {
            return Double.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getDuration();
        } else {
            return nativePlayer.getDuration();
        }
    }

    /**
     * See {@link PlayerAPI#isMuted()}
     */
    @Override
    public boolean isMuted() {
        if (destroyed) {
            return false;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            return castPlayer.isMuted();
        } else {
            return nativePlayer.isMuted();
        }
    }

    /**
     * See {@link PlayerAPI#isPaused()}
     */
    @Override
    public boolean isPaused() {
        if (destroyed) {
            return false;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            return castPlayer.isPaused();
        } else {
            return nativePlayer.isPaused();
        }
    }

    /**
     * See {@link PlayerAPI#isPlaying()}
     */
    @Override
    public boolean isPlaying() {
        if (destroyed) {
            return false;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            return castPlayer.isPlaying();
        } else {
            return nativePlayer.isPlaying();
        }
    }

    /**
     * See {@link PlayerAPI#isStalled()}
     */
    @Override
    public boolean isStalled() {
        if (destroyed) {
            return false;
        }

        // Unlike isPlaying(), the stalled state ignores the connecting phase and reads the
        // receiver only once casting.
        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.isStalled();
        } else {
            return nativePlayer.isStalled();
        }
    }

    /**
     * See {@link PlayerAPI#mute()}
     */
    @Override
    public void mute() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            castPlayer.mute();
        } else {
            nativePlayer.mute();
        }
    }

    /**
     * See {@link PlayerAPI#unmute()}
     */
    @Override
    public void unmute() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            castPlayer.unmute();
        } else {
            nativePlayer.unmute();
        }
    }

    /**
     * See {@link PlayerAPI#setVolume(int)}
     */
    @Override
    public void setVolume(int volume) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            castPlayer.setVolume(volume);
        } else {
            nativePlayer.setVolume(volume);
        }
    }

    /**
     * See {@link PlayerAPI#getVolume()}
     */
    @Override
    public int getVolume() {
        if (destroyed) {
            // Integer.MIN_VALUE is the volume fallback after destroy.
            return Integer.MIN_VALUE;
        }

        if (shouldUseCast() && (castPlayer.isCasting() || castPlayer.isConnecting())) {
            return castPlayer.getVolume();
        } else {
            return nativePlayer.getVolume();
        }
    }

    /**
     * See {@link PlayerAPI#isLive()}
     */
    @Override
    public boolean isLive() {
        if (destroyed) {
            return false;
        }

        // Live status always comes from the local player, even while casting; the cast-stopped
        // listener relies on the same call.
        return nativePlayer.isLive();
    }

    /**
     * See {@link PlayerAPI#getTimeShift()}
     */
    @Override
    public double getTimeShift() {
        if (destroyed) {
            return Double.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getTimeShift();
        } else {
            return nativePlayer.getTimeShift();
        }
    }

    /**
     * See {@link PlayerAPI#timeShift(double)}
     */
    @Override
    public void timeShift(double offset) {
        if (destroyed) {
            return;
        }

        // Unlike seek(), time shifting reaches the receiver only once casting, not while
        // connecting.
        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.timeShift(offset);
        } else {
            nativePlayer.timeShift(offset);
        }
    }

    /**
     * See {@link PlayerAPI#getMaxTimeShift()}
     */
    @Override
    public double getMaxTimeShift() {
        if (destroyed) {
            return Double.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getMaxTimeShift();
        } else {
            return nativePlayer.getMaxTimeShift();
        }
    }

    /**
     * See {@link PlayerAPI#getVideoBufferLength()}
     */
    @Override
    public double getVideoBufferLength() {
        if (destroyed) {
            return Double.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getVideoBufferLength();
        } else {
            return nativePlayer.getVideoBufferLength();
        }
    }

    /**
     * See {@link PlayerAPI#getAudioBufferLength()}
     */
    @Override
    public double getAudioBufferLength() {
        if (destroyed) {
            return Double.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getAudioBufferLength();
        } else {
            return nativePlayer.getAudioBufferLength();
        }
    }

    /**
     * See {@link PlayerAPI#isAd()}
     */
    @Override
    public boolean isAd() {
        if (destroyed) {
            return false;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.isAd();
        } else {
            return nativePlayer.isAd();
        }
    }

    /**
     * See {@link PlayerAPI#skipAd()}
     */
    @Override
    public void skipAd() {
        if (destroyed) {
            return;
        }

        // Ad skipping and scheduling reach only one backend at a time, chosen by the casting
        // state.
        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.skipAd();
        } else {
            nativePlayer.skipAd();
        }
    }

    /**
     * See {@link PlayerAPI#scheduleAd(AdItem)}
     */
    @Override
    public void scheduleAd(AdItem adItem) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.scheduleAd(adItem);
        } else {
            nativePlayer.scheduleAd(adItem);
        }
    }

    /**
     * See {@link PlayerAPI#getAvailableVideoQualities()}
     */
    @Override
    public VideoQuality[] getAvailableVideoQualities() {
        if (destroyed) {
            // Array getters return a new empty array after destroy instead of null, so callers can
            // iterate without a null check.
            return new VideoQuality[0];
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getAvailableVideoQualities();
        } else {
            return nativePlayer.getAvailableVideoQualities();
        }
    }

    /**
     * See {@link PlayerAPI#getVideoQuality()}
     */
    @Override
    public VideoQuality getVideoQuality() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getVideoQuality();
        } else {
            return nativePlayer.getVideoQuality();
        }
    }

    /**
     * See {@link PlayerAPI#getPlaybackVideoData()}
     */
    @Override
    public VideoQuality getPlaybackVideoData() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getPlaybackVideoData();
        } else {
            return nativePlayer.getPlaybackVideoData();
        }
    }

    /**
     * See {@link PlayerAPI#setVideoQuality(String)}
     */
    @Override
    public void setVideoQuality(String id) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.setVideoQuality(id);
        } else {
            nativePlayer.setVideoQuality(id);
        }
    }

    /**
     * See {@link PlayerAPI#getAvailableAudioQualities()}
     */
    @Override
    public AudioQuality[] getAvailableAudioQualities() {
        if (destroyed) {
            return new AudioQuality[0];
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getAvailableAudioQualities();
        } else {
            return nativePlayer.getAvailableAudioQualities();
        }
    }

    /**
     * See {@link PlayerAPI#setAudioQuality(String)}
     */
    @Override
    public void setAudioQuality(String id) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.setAudioQuality(id);
        } else {
            nativePlayer.setAudioQuality(id);
        }
    }

    /**
     * See {@link PlayerAPI#getAudioQuality()}
     */
    @Override
    public AudioQuality getAudioQuality() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getAudioQuality();
        } else {
            return nativePlayer.getAudioQuality();
        }
    }

    /**
     * See {@link PlayerAPI#getThumbnail(double)}
     */
    @Override
    public Thumbnail getThumbnail(double time) {
        if (destroyed) {
            return null;
        }

        // Thumbnails are always looked up on the local player.
        return nativePlayer.getThumbnail(time);
    }

    /**
     * See {@link PlayerAPI#getDroppedVideoFrames()}
     */
    @Override
    public int getDroppedVideoFrames() {
        if (destroyed) {
            // Zero is the dropped-frame fallback after destroy.
            return 0;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getDroppedVideoFrames();
        } else {
            return nativePlayer.getDroppedVideoFrames();
        }
    }

    /**
     * See {@link PlayerAPI#setMaxSelectableVideoBitrate(int)}
     */
    @Override
    public void setMaxSelectableVideoBitrate(int bitrateInBits) {
        if (destroyed) {
            return;
        }

        // While casting both backends receive the limit; otherwise only the local one, so the
        // local player always holds the latest limit.
        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.setMaxSelectableVideoBitrate(bitrateInBits);
        }

        nativePlayer.setMaxSelectableVideoBitrate(bitrateInBits);
    }

    /**
     * See {@link PlayerAPI#disableGyroscope()}
     */
    @Override
    public void disableGyroscope() {
        if (destroyed) {
            return;
        }

        // Applied to the cast player whenever cast is used, even with no session, and always to
        // the local player; touch control, renderer, orientation providers, event interval,
        // threshold and playback speed setters follow the same pattern.
        if (shouldUseCast()) {
            castPlayer.disableGyroscope();
        }

        nativePlayer.disableGyroscope();
    }

    /**
     * See {@link PlayerAPI#enableGyroscope()}
     */
    @Override
    public void enableGyroscope() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.enableGyroscope();
        }

        nativePlayer.enableGyroscope();
    }

    /**
     * See {@link PlayerAPI#isGyroscopeEnabled()}
     */
    @Override
    public boolean isGyroscopeEnabled() {
        if (destroyed) {
            return false;
        }

        // Reads come from the receiver only while casting, even though the cast player is kept in
        // step outside a session.
        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.isGyroscopeEnabled();
        }

        return nativePlayer.isGyroscopeEnabled();
    }

    /**
     * See {@link PlayerAPI#disableTouchControl()}
     */
    @Override
    public void disableTouchControl() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.disableTouchControl();
        }

        nativePlayer.disableTouchControl();
    }

    /**
     * See {@link PlayerAPI#enableTouchControl()}
     */
    @Override
    public void enableTouchControl() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.enableTouchControl();
        }

        nativePlayer.enableTouchControl();
    }

    /**
     * See {@link PlayerAPI#isTouchControlEnabled()}
     */
    @Override
    public boolean isTouchControlEnabled() {
        if (destroyed) {
            return false;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.isTouchControlEnabled();
        }

        return nativePlayer.isTouchControlEnabled();
    }

    /**
     * See {@link PlayerAPI#isStereo()}
     */
    @Override
    public boolean isStereo() {
        if (destroyed) {
            return false;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.isStereo();
        }

        return nativePlayer.isStereo();
    }

    /**
     * See {@link PlayerAPI#getViewingDirection()}
     */
    @Override
    public ViewingDirection getViewingDirection() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getViewingDirection();
        }

        return nativePlayer.getViewingDirection();
    }

    /**
     * See {@link PlayerAPI#getViewingDirectionChangeEventInterval()}
     */
    @Override
    public double getViewingDirectionChangeEventInterval() {
        if (destroyed) {
            return Double.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getViewingDirectionChangeEventInterval();
        }

        return nativePlayer.getViewingDirectionChangeEventInterval();
    }

    /**
     * See {@link PlayerAPI#getViewingDirectionChangeThreshold()}
     */
    @Override
    public double getViewingDirectionChangeThreshold() {
        if (destroyed) {
            return Double.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getViewingDirectionChangeThreshold();
        }

        return nativePlayer.getViewingDirectionChangeThreshold();
    }

    /**
     * See {@link PlayerAPI#moveViewingDirection(Vector3)}
     */
    @Override
    public void moveViewingDirection(Vector3 velocity) {
        if (destroyed) {
            return;
        }

        // Forwarded to the receiver only during casting, unlike the gyroscope setters; setStereo
        // and setViewingDirection behave the same way.
        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.moveViewingDirection(velocity);
        }

        nativePlayer.moveViewingDirection(velocity);
    }

    /**
     * See {@link PlayerAPI#setStereo(boolean)}
     */
    @Override
    public void setStereo(boolean stereo) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.setStereo(stereo);
        }

        nativePlayer.setStereo(stereo);
    }

    /**
     * See {@link PlayerAPI#setViewingDirection(ViewingDirection)}
     */
    @Override
    public void setViewingDirection(ViewingDirection direction) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.setViewingDirection(direction);
        }

        nativePlayer.setViewingDirection(direction);
    }

    /**
     * See {@link PlayerAPI#setViewingDirectionChangeEventInterval(double)}
     */
    @Override
    public void setViewingDirectionChangeEventInterval(double intervalInSeconds) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.setViewingDirectionChangeEventInterval(intervalInSeconds);
        }

        nativePlayer.setViewingDirectionChangeEventInterval(intervalInSeconds);
    }

    /**
     * See {@link PlayerAPI#setViewingDirectionChangeThreshold(double)}
     */
    @Override
    public void setViewingDirectionChangeThreshold(double thresholdInDegrees) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.setViewingDirectionChangeThreshold(thresholdInDegrees);
        }

        nativePlayer.setViewingDirectionChangeThreshold(thresholdInDegrees);
    }

    /**
     * See {@link PlayerAPI#setVrRenderer(VrRenderer)}
     */
    @Override
    public void setVrRenderer(VrRenderer renderer) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.setVrRenderer(renderer);
        }

        nativePlayer.setVrRenderer(renderer);
    }

    /**
     * See {@link PlayerAPI#setGyroscopicOrientationProvider(OrientationProvider)}
     */
    @Override
    public void setGyroscopicOrientationProvider(OrientationProvider provider) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.setGyroscopicOrientationProvider(provider);
        }

        nativePlayer.setGyroscopicOrientationProvider(provider);
    }

    /**
     * See {@link PlayerAPI#setTouchOrientationProvider(OrientationProvider)}
     */
    @Override
    public void setTouchOrientationProvider(OrientationProvider provider) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            castPlayer.setTouchOrientationProvider(provider);
        }

        nativePlayer.setTouchOrientationProvider(provider);
    }

    /**
     * See {@link PlayerAPI#getGyroscopicOrientationProvider()}
     */
    @Override
    public OrientationProvider getGyroscopicOrientationProvider() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getGyroscopicOrientationProvider();
        }

        return nativePlayer.getGyroscopicOrientationProvider();
    }

    /**
     * See {@link PlayerAPI#getTouchOrientationProvider()}
     */
    @Override
    public OrientationProvider getTouchOrientationProvider() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getTouchOrientationProvider();
        }

        return nativePlayer.getTouchOrientationProvider();
    }

    /**
     * See {@link PlayerAPI#setPlaybackSpeed(float)}
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            // The cast player's speed is kept in step even without a session; castStartedListener
            // also passes the local speed to startSession.
            castPlayer.setPlaybackSpeed(speed);
        }

        nativePlayer.setPlaybackSpeed(speed);
    }

    /**
     * See {@link PlayerAPI#getPlaybackSpeed()}
     */
    @Override
    public float getPlaybackSpeed() {
        if (destroyed) {
            // Float negative infinity is the playback-speed fallback after destroy.
            return Float.NEGATIVE_INFINITY;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getPlaybackSpeed();
        }

        return nativePlayer.getPlaybackSpeed();
    }

    /**
     * See {@link PlayerAPI#addEventListener(EventListener)}
     */
    @Override
    public void addEventListener(EventListener listener) {
        if (destroyed) {
            return;
        }

        if (getEventService() != null) {
            // Public listeners go to the low-priority list, separate from the internal cast and
            // error listeners added with addListener.
            getEventService().addLowPriorityListener(listener);
        }
    }

    /**
     * See {@link PlayerAPI#removeEventListener(EventListener)}
     */
    @Override
    public void removeEventListener(EventListener listener) {
        if (destroyed) {
            return;
        }

        if (getEventService() != null) {
            // Only the low-priority list is touched, so the internal listeners cannot be removed
            // through this method.
            getEventService().removeLowPriorityListener(listener);
        }
    }

    /**
     * See {@link RemoteControlAPI#castStop()}
     */
    @Override
    public void castStop() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            // Without cast support this is a silent no-op.
            castPlayer.castStop();
        }
    }

    /**
     * See {@link RemoteControlAPI#castVideo()}
     */
    @Override
    public void castVideo() {
        if (destroyed) {
            return;
        }

        if (shouldUseCast()) {
            // Like castStop(), a silent no-op without cast support.
            castPlayer.castVideo();
        }
    }

    /**
     * See {@link RemoteControlAPI#isCasting()}
     */
    @Override
    public boolean isCasting() {
        // The short-circuit order keeps castPlayer from being touched when the player is destroyed
        // or no CastPlayer was created.
        return !destroyed && shouldUseCast() && castPlayer.isCasting();
    }

    /**
     * See {@link RemoteControlAPI#isCastAvailable()}
     */
    @Override
    public boolean isCastAvailable() {
        return !destroyed && shouldUseCast() && castPlayer.isCastAvailable();
    }

    /**
     * See {@link PlayerAPI#getAvailableSubtitles()}
     */
    @Override
    public SubtitleTrack[] getAvailableSubtitles() {
        if (destroyed) {
            return new SubtitleTrack[0];
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getAvailableSubtitles();
        } else {
            return nativePlayer.getAvailableSubtitles();
        }
    }

    /**
     * See {@link PlayerAPI#addSubtitle(SubtitleTrack)}
     */
    @Override
    public SubtitleTrackController addSubtitle(SubtitleTrack subtitleTrack) {
        // The returned controller comes from whichever backend received the track, so a track
        // added while casting is not on the local player.
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.addSubtitle(subtitleTrack);
        } else {
            return nativePlayer.addSubtitle(subtitleTrack);
        }
    }

    /**
     * See {@link PlayerAPI#removeSubtitle(String)}
     */
    @Override
    public void removeSubtitle(String uid) {
        if (destroyed) {
            return;
        }

        // Removal also reaches the local player while casting, so the track is removed on both
        // sides, whereas addSubtitle() and setSubtitle() touch only one backend.
        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.removeSubtitle(uid);
        }

        nativePlayer.removeSubtitle(uid);
    }

    /**
     * See {@link PlayerAPI#setSubtitle(String)}
     */
    @Override
    public void setSubtitle(String uid) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.setSubtitle(uid);
        } else {
            nativePlayer.setSubtitle(uid);
        }
    }

    /**
     * See {@link PlayerAPI#getSubtitle()}
     */
    @Override
    public SubtitleTrack getSubtitle() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getSubtitle();
        } else {
            return nativePlayer.getSubtitle();
        }
    }

    /**
     * See {@link PlayerAPI#getAvailableAudio()}
     */
    @Override
    public AudioTrack[] getAvailableAudio() {
        if (destroyed) {
            return new AudioTrack[0];
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getAvailableAudio();
        } else {
            return nativePlayer.getAvailableAudio();
        }
    }

    /**
     * See {@link PlayerAPI#getAudio()}
     */
    @Override
    public AudioTrack getAudio() {
        if (destroyed) {
            return null;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            return castPlayer.getAudio();
        } else {
            return nativePlayer.getAudio();
        }
    }

    /**
     * See {@link PlayerAPI#setAudio(String)}
     */
    @Override
    public void setAudio(String uid) {
        if (destroyed) {
            return;
        }

        if (shouldUseCast() && castPlayer.isCasting()) {
            castPlayer.setAudio(uid);
        } else {
            nativePlayer.setAudio(uid);
        }
    }

    /**
     * Services are looked up by interface class in the GLOBAL scope; the guard returns null when
     * that scope is absent, and getEventService() and getErrorService() follow the same pattern.
     */
    private PlayerSettings getSettingsService() {
        if (services == null) {
            return null;
        }

        return services.getService(PlayerSettings.class);
    }

    private EventDispatcher getEventService() {
        if (services == null) {
            return null;
        }

        return services.getService(EventDispatcher.class);
    }

    private ErrorService getErrorService() {
        if (services == null) {
            return null;
        }

        return services.getService(ErrorService.class);
    }
}
