/*
 * Renders a BitmovinPlayer and hosts its controls. It inflates a layout holding a shutter, a
 * poster image, an aspect-ratio content frame and an ad container. setPlayer binds a player by
 * registering six listeners that drive the shutter, poster, aspect ratio, player UI and a lazily
 * created VR view inside the content frame. The view's own dispatcher raises fullscreen and
 * picture-in-picture events through optional handlers. onPause, onResume and onDestroy forward to
 * the fullscreen handler, the player and the VR view.
 */
package com.bitmovin.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bitmovin.player.api.UserInterfaceAPI;
import com.bitmovin.player.api.event.EventHandler;
import com.bitmovin.player.api.event.data.AdStartedEvent;
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.data.FullscreenEnterEvent;
import com.bitmovin.player.api.event.data.FullscreenExitEvent;
import com.bitmovin.player.api.event.data.PictureInPictureAvailabilityChangedEvent;
import com.bitmovin.player.api.event.data.PictureInPictureEnterEvent;
import com.bitmovin.player.api.event.data.PictureInPictureExitEvent;
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.api.event.listener.OnAdStartedListener;
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener;
import com.bitmovin.player.api.event.listener.OnFullscreenEnterListener;
import com.bitmovin.player.api.event.listener.OnFullscreenExitListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureAvailabilityChangedListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureEnterListener;
import com.bitmovin.player.api.event.listener.OnPictureInPictureExitListener;
import com.bitmovin.player.api.event.listener.OnRenderFirstFrameListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnTimeChangedListener;
import com.bitmovin.player.api.event.listener.OnVideoSizeChangedListener;
import com.bitmovin.player.config.Configuration;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.bitmovin.player.services.events.DefaultEventDispatcher;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.ui.FullscreenHandler;
import com.bitmovin.player.ui.PictureInPictureHandler;
import com.bitmovin.player.ui.PlayerUI;
import com.bitmovin.player.ui.event.data.FullscreenDisabledEvent;
import com.bitmovin.player.ui.event.data.FullscreenEnabledEvent;
import com.bitmovin.player.ui.event.listener.OnFullscreenDisabledListener;
import com.bitmovin.player.ui.event.listener.OnFullscreenEnabledListener;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.vr.BitmovinSurfaceListener;
import com.bitmovin.player.vr.VrContainerLayout;
import com.bitmovin.player.vr.orientation.TouchOrientationProvider;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.lang.ref.WeakReference;

public class BitmovinPlayerView extends FrameLayout implements UserInterfaceAPI<BitmovinPlayer>, EventHandler {

    private BitmovinPlayer player;

    private PlayerUI playerUi;
    /**
     * Null means picture-in-picture is unavailable, and the PiP queries return false.
     */
    private PictureInPictureHandler pictureInPictureHandler;
    /**
     * Null means fullscreen is unavailable: fullscreen requests do nothing and dispatch nothing.
     */
    private FullscreenHandler fullscreenHandler;
    /**
     * Carries only events this view raises itself (fullscreen, PiP), separate from the player's
     * own events.
     */
    private EventDispatcher eventDispatcher;

    private View shutterView;
    private AspectRatioFrameLayout contentFrame;
    private ViewGroup adContainer;
    private ImageView posterImageView;

    /**
     * The latest poster load. It is cancelled when a new poster is requested, when playback or an
     * ad hides the poster, and on destroy.
     */
    private AsyncTask posterTask;
    /**
     * When true, the poster stays visible through playback and ads.
     */
    private boolean posterPersistent;

    private VrContainerLayout vrView;
    /**
     * Non-null only while the VR view has a controller. Both touch handlers act only when it is
     * set.
     */
    private TouchOrientationProvider touchOrientationProvider;

    /**
     * Creates the view with a new player using the default {@link PlayerConfiguration}.
     *
     * @param context the {@link Context}
     */
    public BitmovinPlayerView(Context context) {
        this(context, new PlayerConfiguration());
    }

    /**
     * Creates the view with a new player using the given configuration.
     *
     * @param context the {@link Context}
     * @param config the {@link PlayerConfiguration}
     */
    public BitmovinPlayerView(Context context, PlayerConfiguration config) {
        this(context, new BitmovinPlayer(context, config));
    }

    /**
     * Creates the view controlling the given player.
     *
     * @param context the {@link Context}
     * @param player the {@link BitmovinPlayer}
     */
    public BitmovinPlayerView(Context context, @Nullable BitmovinPlayer player) {
        super(context);
        // In a layout editor preview nothing is inflated and no player is created.
        if (isInEditMode()) {
            return;
        }

        initViews();

        // A null player is accepted and leaves the view without player UI.
        setPlayer(player);
    }

    /**
     * Use this constructor if you want to use the BitmovinPlayerView inside a XML file.
     *
     * @param context the {@link Context}
     * @param attributeSet the Attribute set from the layout xml file
     */
    public BitmovinPlayerView(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    public BitmovinPlayerView(Context context, AttributeSet attributeSet, int style){
        super(context, attributeSet, style);
        if (isInEditMode()) {
            return;
        }
        initViews();

        PlayerConfiguration config = readConfiguration(attributeSet, style, null);
        setPlayer(new BitmovinPlayer(context, config));
    }

    private void initViews() {

        setBackgroundColor(Color.BLACK);

        // Inflating into this attaches the children directly. The lookups below tolerate ids
        // missing from the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_bitmovin_player, this);

        shutterView = findViewById(R.id.bmp_shutter);
        if(shutterView != null) {
            // Covers the content until renderFirstFrameListener hides it.
            shutterView.setVisibility(VISIBLE);
        }

        posterImageView = (ImageView) findViewById(R.id.poster_image);
        if(posterImageView != null) {
            posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            posterImageView.setVisibility(VISIBLE);
        }

        contentFrame = (AspectRatioFrameLayout) findViewById(R.id.bmp_content_frame);
        if(contentFrame != null) {
            // FIT keeps the video's aspect ratio inside the frame. The ratio itself comes from
            // videoSizeListener.
            contentFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        // Handed to each bound player as its ad view group in setPlayer.
        adContainer = (ViewGroup) findViewById(R.id.ad_container);

        eventDispatcher = new DefaultEventDispatcher();
    }

    private PlayerConfiguration readConfiguration(AttributeSet attributeSet, int style, @Nullable PlayerConfiguration config){
        PlayerConfiguration defaultConfiguration = config != null ? config : new PlayerConfiguration();

        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.BitmovinPlayerView, style, 0);
        a.recycle();

        return defaultConfiguration;
    }

    /**
     * Sets the BitmovinPlayer instance that will be controlled by this view or null if none.
     * @param player the {@link BitmovinPlayer}
     */
    @Override
    public void setPlayer(@Nullable BitmovinPlayer player) {
        // The old player is unhooked first: its listeners are removed and its ad group and surface
        // are cleared, so it no longer draws into or updates this view.
        if(this.player != null) {
            // cleanup
            this.removeListeners();
            this.getPlayer().setAdViewGroup(null);

            // detach the surface
            this.getPlayer().setSurface((Surface)null);
        }


        this.player = player;

        // Without a player the UI is torn down and the VR view receives a null surface listener.
        if(this.player == null){
            this.setPlayerUiEnabled(false);
            this.updateVrView();
        }else{
            this.addListeners();
            getPlayer().setAdViewGroup(adContainer);

            this.applyConfiguration();
        }

    }

    /**
     * Must list the same six listeners as removeListeners, or a detached player would keep
     * updating this view.
     */
    private void addListeners() {
        this.player.addEventListener(this.videoSizeListener);
        this.player.addEventListener(this.sourceLoadedListener);
        this.player.addEventListener(this.renderFirstFrameListener);
        this.player.addEventListener(this.timeChangedListener);
        this.player.addEventListener(this.adStartedListener);
        this.player.addEventListener(this.configurationUpdatedListener);
    }

    private void removeListeners() {
        this.player.removeEventListener(this.videoSizeListener);
        this.player.removeEventListener(this.sourceLoadedListener);
        this.player.removeEventListener(this.renderFirstFrameListener);
        this.player.removeEventListener(this.timeChangedListener);
        this.player.removeEventListener(this.adStartedListener);
        this.player.removeEventListener(this.configurationUpdatedListener);
    }

    // only called when the player is not null
    private void applyConfiguration(){
        PlayerConfiguration config = getPlayer().getConfig();

        // The VR view is created or updated only once a source item is configured; otherwise this
        // waits for configurationUpdatedListener to see one.
        if(config.getSourceItem() != null) {
            this.updateVrView();
        }

        this.applyStyle(config.getStyleConfiguration());
    }

    private void initPlayerUi(){
        // The first enable builds a PlayerUI on this view. Later enables rebind the existing UI to
        // the current player.
        if(this.playerUi == null) {
            this.playerUi = new PlayerUI(this);
        }else{
            this.playerUi.setPlayer(this.getPlayer());
        }
    }

    private void initVrView() {
        if (this.vrView == null) {
            // layout parameters used to attach the VR view to the view hierarchy
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Built with the current player, which may be null.
            this.vrView = new VrContainerLayout(getContext(), this.player);
            this.vrView.setLayoutParams(layoutParams);
            // Index 0 places the VR view beneath the other children of the content frame.
            this.contentFrame.addView(vrView, 0);
        }

        // The surface listener is attached only with a player, because it calls getPlayer()
        // without a null check.
        if(this.player == null){
            this.vrView.setBitmovinSurfaceListener(null);
        }else{
            this.vrView.setBitmovinSurfaceListener(this.vrSurfaceListener);
        }
    }

    /**
     * The first call delegates to initVrView, which also wires the surface listener. Later calls
     * rewire the listener and pass the current player.
     */
    private void updateVrView() {
        if(vrView == null){
            this.initVrView();
            return;
        }

        if(this.player == null){
            this.vrView.setBitmovinSurfaceListener(null);
        }else{
            this.vrView.setBitmovinSurfaceListener(this.vrSurfaceListener);
        }

        this.vrView.setPlayerApi(this.player);
    }

    /**
     * Shows the UI without any animations
     */
    @Override
    public void setUiVisible(boolean visible){
        if(playerUi == null){
            return;
        }
        this.playerUi.setUiVisible(visible);
    }

    @Override
    public boolean isUiVisible(){
        if(playerUi == null){
            return false;
        }

        return playerUi.isUiVisible();
    }

    @Nullable
    @Override
    public BitmovinPlayer getPlayer(){
        return this.player;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Handle [VR mode] head tracking by touch
        if (this.playerUi != null && this.touchOrientationProvider != null) {
            // A touch that starts above the UI head end or below the UI bottom start is never
            // intercepted, so the controls there receive it. Example: with a head end of 100 px,
            // an ACTION_DOWN at y 50 goes to the child.
            if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getY() < this.playerUi.getUiHeadEndPosition() || event.getY() > this.playerUi.getUiBottomStartPosition())) {
                return false;
            }
            // A gesture claimed by the provider returns true for every action except ACTION_UP,
            // which routes the gesture's remaining events to onTouchEvent.
            if (this.touchOrientationProvider.onTouchEvent(event)) {
                // If the touch seems to belong to us, fully intercept it, so we got ACTION_UP
                return event.getAction() != MotionEvent.ACTION_UP;
            }
            return super.onInterceptTouchEvent(event);
        }
        // Without a player UI or a touch provider, touches always pass to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the orientation provider handles are consumed; all others get default handling.
        if (touchOrientationProvider != null && touchOrientationProvider.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Do only called if you don't use the BitmovinPlayerFragment
     */
    public void onPause() {
        // Pauses the fullscreen handler, then the player, then the VR view; each is skipped when
        // null.
        if(fullscreenHandler != null) {
            fullscreenHandler.onPause();
        }

        if (player != null) {
            player.onPause();
        }

        if(vrView != null) {
            vrView.pause();
        }
    }

    /**
     * Do only called if you don't use the BitmovinPlayerFragment
     */
    public void onResume() {
        if(fullscreenHandler != null) {
            fullscreenHandler.onResume();
        }

        if (player != null) {
            player.onResume();
        }

        if(vrView != null) {
            vrView.resume();
        }
    }

    /**
     * Do only called if you don't use the BitmovinPlayerFragment
     */
    public void onDestroy() {
        // Every torn-down field is set to null, so later lifecycle calls skip them and getPlayer
        // returns null.
        if (fullscreenHandler != null) {
            fullscreenHandler.onDestroy();
            fullscreenHandler = null;
        }
        if (playerUi != null) {
            playerUi.destroy();
            playerUi = null;
        }
        if(adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (player != null) {
            player.destroy();
            player = null;
        }

        // Cancelling makes PosterImageTask drop a bitmap that arrives late.
        if(posterTask != null) {
            posterTask.cancel(true);
        }

        if(vrView != null) {
            vrView.release();
            vrView = null;
        }
    }

    /**
     * Do only called if you don't use the BitmovinPlayerFragment
     */
    public void onPictureInPictureModeChanged(boolean enteredPictureInPicture, android.content.res.Configuration configuration) {
        // The UI is hidden in PiP mode and shown again on leaving it.
        setUiVisible(!enteredPictureInPicture);
    }

    @Override
    public void enterFullscreen() {
        // Without a handler there is neither a request nor an event.
        if(fullscreenHandler != null) {
            fullscreenHandler.onFullscreenRequested();

            eventDispatcher.dispatch(OnFullscreenEnterListener.class, new FullscreenEnterEvent());
        }
    }

    @Override
    public void exitFullscreen() {
        if(fullscreenHandler != null) {
            fullscreenHandler.onFullscreenExitRequested();

            eventDispatcher.dispatch(OnFullscreenExitListener.class, new FullscreenExitEvent());
        }
    }

    /**
     * Returns true if a {@link FullscreenHandler} is set and reports fullscreen mode.
     */
    @Override
    public boolean isFullscreen() {
        if(fullscreenHandler != null) {
            return fullscreenHandler.isFullScreen();
        }
        return false;
    }

    @Override
    public void setPosterImage(String url, boolean persistent) {
        // The flag is stored even when the URL or the poster view is null, so it still governs
        // hiding the poster.
        posterPersistent = persistent;

        if(this.posterImageView == null || url == null){
            return;
        }

        // An earlier load is cancelled so that only the latest URL reaches the poster.
        if(posterTask != null) {
            posterTask.cancel(true);
        }

        this.posterTask = new PosterImageTask(getResources().getAssets(), posterImageView).execute(url);
    }

    /**
     *
     * @return defines if the player is in Picture in Picture mode
     */
    @Override
    public boolean isPictureInPicture() {
        if(pictureInPictureHandler != null) {
            return pictureInPictureHandler.isPictureInPicture();
        }

        return false;
    }

    /**
     *
     * @return defines if Picture in Picture is available on the current device and API
     */
    @Override
    public boolean isPictureInPictureAvailable() {
        if(pictureInPictureHandler != null) {
            return pictureInPictureHandler.isPictureInPictureAvailable();
        }

        return false;
    }

    @Override
    public void enterPictureInPicture() {
        // The enter event is dispatched before the handler switches modes, so listeners act first.
        // BitmovinPlayerFragment, for instance, clears its pause flag before its onPause runs.
        if(isPictureInPictureAvailable() && !isPictureInPicture()) {
            // fire enter event
            eventDispatcher.dispatch(OnPictureInPictureEnterListener.class, new PictureInPictureEnterEvent());

            // enter Picture in Picture mode
            this.pictureInPictureHandler.enterPictureInPicture();
        }
    }

    @Override
    public void exitPictureInPicture() {
        // The exit event follows only after the handler has left PiP mode.
        if(isPictureInPictureAvailable() && isPictureInPicture()) {
            this.pictureInPictureHandler.exitPictureInPicture();

            // fire exit event
            eventDispatcher.dispatch(OnPictureInPictureExitListener.class, new PictureInPictureExitEvent());
        }
    }

    @Override
    public void addEventListener(EventListener eventListener) {
        eventDispatcher.addListener(eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    /**
     * Events fire only on a null to non-null change or the reverse. Replacing one handler with
     * another dispatches nothing.
     */
    public void setFullscreenHandler(FullscreenHandler handler) {
        boolean wasNull = this.fullscreenHandler == null;
        this.fullscreenHandler = handler;

        if(wasNull && this.fullscreenHandler != null) {
            // fullscreen is enabled
            eventDispatcher.dispatch(OnFullscreenEnabledListener.class, new FullscreenEnabledEvent());
        } else if(!wasNull && this.fullscreenHandler == null) {
            // fullscreen is disabled
            eventDispatcher.dispatch(OnFullscreenDisabledListener.class, new FullscreenDisabledEvent());
        }
    }

    public void setPictureInPictureHandler(PictureInPictureHandler pictureInPictureHandler) {
        // Availability is compared before and after the swap. Example: an available handler
        // replaced by null dispatches an event with false, while swapping two available handlers
        // dispatches none.
        boolean wasAvailable = this.pictureInPictureHandler != null && this.pictureInPictureHandler.isPictureInPictureAvailable();

        this.pictureInPictureHandler = pictureInPictureHandler;

        boolean isAvailable = this.pictureInPictureHandler != null && this.pictureInPictureHandler.isPictureInPictureAvailable();

        // dispatch an event if the availability changed on the current API version and device
        if(wasAvailable != isAvailable) {
            eventDispatcher.dispatch(OnPictureInPictureAvailabilityChangedListener.class, new PictureInPictureAvailabilityChangedEvent(isAvailable));
        }
    }

    private void applyStyle(StyleConfiguration styleCfg){
        // A null style configuration disables the UI.
        this.setPlayerUiEnabled(styleCfg != null && styleCfg.isUiEnabled());
    }

    private void setPlayerUiEnabled(final boolean enabled){
        // getHandler() returns null until the view is attached. The handler is passed to
        // PlayerUtils.postOrRun together with the captured enabled flag.
        PlayerUtils.postOrRun(this.getHandler(), new Runnable() {
            @Override
            public void run() {
                // player UI visibility depends on the style configuration
                if(enabled){
                    initPlayerUi();
                }else if(playerUi != null){
                    playerUi.destroy();
                    playerUi = null;
                }
            }
        });
    }

    // ############## LISTENER ###################

    private BitmovinSurfaceListener vrSurfaceListener = new BitmovinSurfaceListener() {
        // Attached only while a player is bound (see initVrView and updateVrView), so getPlayer()
        // here is expected to be non-null.
        @Override
        public void onSurfaceAvailable(Surface surface) {
            // attach the surface to the player
            getPlayer().setSurface(surface);

            // The player gets the VR controller as its renderer; that value may be null.
            getPlayer().setVrRenderer(vrView.getVrController());
            // enable touch tracking only when a VR controller is present
            if(vrView.getVrController()!=null) {
                touchOrientationProvider = new TouchOrientationProvider();
                touchOrientationProvider.enable();
            } else {
                touchOrientationProvider = null;
            }
            // The player receives the same provider, or null when there is no VR controller.
            getPlayer().setTouchOrientationProvider(touchOrientationProvider);
        }
    };

    private OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(VideoSizeChangedEvent event) {
            if(contentFrame != null) {
                // Feeds the frame the ratio it uses with RESIZE_MODE_FIT.
                contentFrame.setAspectRatio(event.getAspectRatio());
            }
        }
    };

    private OnRenderFirstFrameListener renderFirstFrameListener = new OnRenderFirstFrameListener() {
        @Override
        public void onRenderFirstFrame(RenderFirstFrameEvent event) {
            // Reveals the rendered video once the first frame is drawn.
            if(shutterView != null) {
                shutterView.setVisibility(INVISIBLE);
            }
        }
    };

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            // Reads the bound player's configuration at the moment the source loads.
            SourceItem item =player.getConfig().getSourceItem();
            // A source with a poster triggers a load with its persistence flag; a source without
            // one hides any previous poster.
            if(item != null && item.getPosterSource() != null){
                // load poster image
                setPosterImage(item.getPosterSource().getUrl(), item.isPosterPersistent());
            }else if(posterImageView != null){
                // reset to default
                posterImageView.setVisibility(INVISIBLE);
            }
        }
    };

    private OnTimeChangedListener timeChangedListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimeChangedEvent event) {
            // hide poster when playback started
            if(posterImageView != null && !posterPersistent && !player.isAd() && event.getTime() > 0){
                if(posterTask != null) {
                    posterTask.cancel(true);
                }

                posterImageView.setVisibility(INVISIBLE);
            }
        }
    };

    private OnAdStartedListener adStartedListener = new OnAdStartedListener() {
        @Override
        public void onAdStarted(AdStartedEvent event) {
            // hide the poster when ad playback starts
            if(posterImageView != null && !posterPersistent){
                if(posterTask != null) {
                    posterTask.cancel(true);
                }

                posterImageView.setVisibility(INVISIBLE);
            }
        }
    };

    private OnConfigurationUpdatedListener configurationUpdatedListener = new OnConfigurationUpdatedListener() {
        @Override
        public void onConfigurationUpdated(ConfigurationUpdatedEvent event) {
            // Null means the update did not touch that part of the configuration.
            StyleConfiguration styleConfig = null;
            SourceItem currentSourceItem = null;
            VRConfiguration vrConfig = null;

            Configuration config = event.getConfiguration();

            // Each configuration type yields different parts: a full configuration gives style and
            // source, a style configuration gives style only, a source configuration gives its
            // first item, and a VR configuration is used directly.
            if(config instanceof PlayerConfiguration){
                PlayerConfiguration cfg = (PlayerConfiguration) config;

                styleConfig = cfg.getStyleConfiguration();
                currentSourceItem = cfg.getSourceItem(); // might be null
            }else if(config instanceof StyleConfiguration) {
                styleConfig = (StyleConfiguration) config;
            }else if(config instanceof SourceConfiguration){
                SourceConfiguration sourceConfig = (SourceConfiguration) config;
                currentSourceItem = sourceConfig.getFirstSourceItem();
            }else if(config instanceof VRConfiguration){
                vrConfig = (VRConfiguration) config;
            }

            // A found source item supplies its own VR configuration.
            if(currentSourceItem != null) {
                vrConfig = currentSourceItem.getVrConfiguration();
            }

            if(styleConfig != null) {
                applyStyle(styleConfig);
            }

            // A style-only update leaves the VR view untouched; a source or VR change refreshes
            // it.
            if(vrConfig != null || currentSourceItem != null){
                updateVrView();
            }
        }
    };

    /**
     * Helper classes
     */

    private static class PosterImageTask extends BitmapLoaderTask {

        /**
         * A weak reference, so a pending load does not keep the ImageView and its view hierarchy
         * from being collected.
         */
        WeakReference<ImageView> imageViewRef;

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // AsyncTask runs onPostExecute on the main thread, where the ImageView may be changed.
            showBitmap(bitmap);
        }

        public PosterImageTask(AssetManager manager, ImageView view){
            super(manager);
            this.imageViewRef = new WeakReference<ImageView>(view);
        }

        protected void showBitmap(Bitmap bitmap) {
            ImageView imageView = this.imageViewRef.get();

            // A cancelled task or a collected view drops the bitmap.
            if(isCancelled() || imageView == null) {
                return;
            }

            // fallback
            if (bitmap == null) {
                imageView.setVisibility(INVISIBLE);
                return;
            }

            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(VISIBLE);
        }

    }

}
