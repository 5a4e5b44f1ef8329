/*
 * Produces the player's VR viewing direction each frame by summing three sources: a fling
 * provider, which holds the start or reset direction, an optional primary provider (the device
 * sensor by default) and an optional secondary provider. advance must be called every frame. It
 * moves the fling, sums the providers, dispatches throttled change events, clamps pitch and yaw to
 * the source's viewing window, and copies the result into the direction returned by
 * getViewingDirection. initialize reads the source's VR configuration, and reinitialize runs it
 * again.
 */
package com.bitmovin.player.vr.orientation;

import android.content.Context;

import com.bitmovin.player.api.event.data.VRViewingDirectionChangeEvent;
import com.bitmovin.player.api.event.data.VRViewingDirectionChangedEvent;
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangeListener;
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangedListener;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.bitmovin.player.config.vr.VRViewingWindowConfiguration;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewingDirectionController {
    /**
     * It is compared against sums of deltaTime, so it shares their unit. The values 0.25 and 5.0
     * are defaults that the source configuration replaces.
     */
    private double changeEventInterval;
    private double changeThreshold;
    private Context context;
    private MutableViewingDirection currentDirection;
    private boolean eventActive;
    private FlingOrientationProvider flingProvider;
    /**
     * The direction at the last dispatched event, taken before clamping. The next change is
     * measured against it.
     */
    private MutableViewingDirection lastReportedDirection;
    /**
     * The same instance is returned by getViewingDirection and updated in place each frame until
     * initialize replaces it.
     */
    private MutableViewingDirection outputDirection;
    private OrientationProvider primaryProvider;
    private OrientationProvider secondaryProvider;
    private ScopedServices serviceLocator;
    /**
     * Time accumulated from advance's deltaTime since the last dispatched event.
     */
    private double elapsedSinceEvent = 0.0d;
    private static final Logger logger = LoggerFactory.getLogger(ViewingDirectionController.class);

    public ViewingDirectionController(Context context, ScopedServices serviceLocator) {
        this.changeEventInterval = 0.25d;
        this.changeThreshold = 5.0d;
        this.eventActive = false;
        this.context = context;
        this.serviceLocator = serviceLocator;
        initialize();
    }

    public void reinitialize() {
        initialize();
    }

    /**
     * Without a source item, the start direction stays zero and the interval and threshold keep
     * their current values.
     */
    private void initialize() {
        MutableViewingDirection startDirection = new MutableViewingDirection(0.0d, 0.0d, 0.0d);
        SourceItem sourceItem = getPlayerSettings().getPlayerConfiguration().getSourceItem();
        if (sourceItem != null) {
            VRConfiguration vrConfiguration = sourceItem.getVrConfiguration();
            // The start position sets only the initial yaw.
            startDirection.assignAngles(0.0d, 0.0d, vrConfiguration.getStartPosition());
            this.changeEventInterval = vrConfiguration.getViewingDirectionChangeEventInterval();
            this.changeThreshold = vrConfiguration.getViewingDirectionChangeThreshold();
        }
        // A new fling provider replaces the old one, so a running fling, or a direction set by
        // resetDirection, is dropped.
        this.flingProvider = new FlingOrientationProvider(startDirection);
        // The new sensor provider inherits the enabled state of whatever primary provider was set,
        // including one given through setPrimaryProvider, and then replaces it.
        boolean initialEnabled = this.primaryProvider != null ? this.primaryProvider.isEnabled() : false;
        try {
            OrientationProvider sensorProvider = new SensorOrientationProvider(this.context);
            if (initialEnabled) {
                // The old provider lets go of its sensor before the new one takes it over.
                this.primaryProvider.disable();
                sensorProvider.enable();
            }
            this.primaryProvider = sensorProvider;
        } catch (UnsupportedOperationException ex) {
            logger.error("gyroscopic orientation controlling is not supported");
        }
        // Separate copies are made so that a later assign to one does not move the others.
        // References returned earlier by getViewingDirection stop being updated after this.
        this.outputDirection = copyDirection(startDirection);
        this.lastReportedDirection = copyDirection(startDirection);
        this.currentDirection = new MutableViewingDirection(0.0d, 0.0d, 0.0d);
    }

    public void advance(double deltaTime) {
        // The fling steps first so that its movement for this frame is part of the sum.
        this.flingProvider.advance(deltaTime);
        this.elapsedSinceEvent += deltaTime;
        refreshDirection();
    }

    // Sums the directions of all providers, then clamps the result to the viewing window
    private void refreshDirection() {
        this.currentDirection.assignAngles(0.0d, 0.0d, 0.0d);
        this.currentDirection.addDirection(this.flingProvider.getViewingDirection());
        if (this.primaryProvider != null) {
            this.currentDirection.addDirection(this.primaryProvider.getViewingDirection());
        }
        if (this.secondaryProvider != null) {
            this.currentDirection.addDirection(this.secondaryProvider.getViewingDirection());
        }
        // Events compare the unclamped sum, so movement past the edge of the viewing window still
        // counts as change.
        dispatchChangeEvents();
        clampToViewingWindow(this.currentDirection);
        this.outputDirection.assign(this.currentDirection);
    }

    /**
     * Only pitch and yaw are clamped; roll passes through. With a yaw window of -90 to 90, a yaw
     * of 120 becomes 90. Without a source item nothing is clamped.
     */
    private void clampToViewingWindow(MutableViewingDirection direction) {
        SourceItem sourceItem = getPlayerSettings().getPlayerConfiguration().getSourceItem();
        if (sourceItem == null) {
            return;
        }
        VRConfiguration vrConfiguration = sourceItem.getVrConfiguration();
        VRViewingWindowConfiguration constraints = vrConfiguration.getViewingWindow();
        double yaw = direction.getYaw();
        double pitch = direction.getPitch();
        double clampedYaw = Math.max(constraints.getMinYaw(), Math.min(yaw, constraints.getMaxYaw()));
        double clampedPitch = Math.max(constraints.getMinPitch(), Math.min(pitch, constraints.getMaxPitch()));
        direction.assignAngles(clampedPitch, direction.getRoll(), clampedYaw);
    }

    /**
     * Yaw and pitch changes are combined as a distance, while roll is checked on its own. With a
     * threshold of 5, a yaw change of 3 and a pitch change of 4 give exactly 5 and do not count,
     * while 4 and 4 give about 5.66 and do.
     */
    private boolean isChangeSignificant(ViewingDirection a, ViewingDirection b, double threshold) {
        double changeYaw = Math.abs(a.getYaw() - b.getYaw());
        double changePitch = Math.abs(a.getPitch() - b.getPitch());
        double changeRoll = Math.abs(a.getRoll() - b.getRoll());
        double rotationSquared = (changeYaw * changeYaw) + (changePitch * changePitch);
        return Math.sqrt(rotationSquared) > threshold || changeRoll > threshold;
    }

    /**
     * While idle, a significant change dispatches a change event at once. While active, the state
     * is checked only after the interval: further significant change sends another change event,
     * and otherwise a changed event ends the movement and returns to idle. Each dispatch records
     * the current direction and restarts the timer. For example, with an interval of 0.25, a turn
     * fires change at once and again every 0.25 while moving, then changed at the first check that
     * finds movement below the threshold.
     */
    private void dispatchChangeEvents() {
        boolean changedSignificantly = isChangeSignificant(this.currentDirection, this.lastReportedDirection, this.changeThreshold);
        boolean eventIntervalElapsed = this.elapsedSinceEvent >= this.changeEventInterval;
        if (eventIntervalElapsed || !this.eventActive) {
            if (changedSignificantly) {
                getEventEmitter().dispatch(OnVRViewingDirectionChangeListener.class, new VRViewingDirectionChangeEvent());
                this.elapsedSinceEvent = 0.0d;
                this.lastReportedDirection.assign(this.currentDirection);
                this.eventActive = true;
            } else if (this.eventActive) {
                getEventEmitter().dispatch(OnVRViewingDirectionChangedListener.class, new VRViewingDirectionChangedEvent());
                this.elapsedSinceEvent = 0.0d;
                this.lastReportedDirection.assign(this.currentDirection);
                this.eventActive = false;
            }
        }
    }

    /**
     * Does nothing when no primary provider is set. The other gyroscope and touch methods behave
     * the same way when their provider is missing.
     */
    public void disableGyroscope() {
        if (this.primaryProvider != null) {
            this.primaryProvider.disable();
        }
    }

    public void enableGyroscope() {
        if (this.primaryProvider != null) {
            this.primaryProvider.enable();
        }
    }

    public boolean isGyroscopeEnabled() {
        if (this.primaryProvider != null) {
            return this.primaryProvider.isEnabled();
        }
        return false;
    }

    public void disableTouch() {
        if (this.secondaryProvider != null) {
            this.secondaryProvider.disable();
        }
    }

    public void enableTouch() {
        if (this.secondaryProvider != null) {
            this.secondaryProvider.enable();
        }
    }

    public boolean isTouchEnabled() {
        if (this.secondaryProvider != null) {
            return this.secondaryProvider.isEnabled();
        }
        return false;
    }

    public double getChangeEventInterval() {
        return this.changeEventInterval;
    }

    public double getChangeThreshold() {
        return this.changeThreshold;
    }

    public void startFling(Vector3 velocity) {
        this.flingProvider.startFling(velocity);
    }

    /**
     * The new interval takes effect at the next dispatch check.
     */
    public void setChangeEventInterval(double seconds) {
        this.changeEventInterval = seconds;
    }

    public void setChangeThreshold(double changeThreshold) {
        this.changeThreshold = changeThreshold;
    }

    public ViewingDirection getViewingDirection() {
        return this.outputDirection;
    }

    /**
     * Replaces the fling provider's base direction and cancels any fling. The primary and
     * secondary contributions are still added on top.
     */
    public void resetDirection(ViewingDirection direction) {
        this.flingProvider.setDirection(direction);
    }

    /**
     * The replaced provider is neither disabled nor enabled here.
     */
    public void setPrimaryProvider(OrientationProvider provider) {
        this.primaryProvider = provider;
    }

    public void setSecondaryProvider(OrientationProvider provider) {
        this.secondaryProvider = provider;
    }

    public OrientationProvider getPrimaryProvider() {
        return this.primaryProvider;
    }

    public OrientationProvider getSecondaryProvider() {
        return this.secondaryProvider;
    }

    private MutableViewingDirection copyDirection(MutableViewingDirection direction) {
        return new MutableViewingDirection(direction.getPitch(), direction.getRoll(), direction.getYaw());
    }

    private EventDispatcher getEventEmitter() {
        return this.serviceLocator.getService(EventDispatcher.class);
    }

    private PlayerSettings getPlayerSettings() {
        return this.serviceLocator.getService(PlayerSettings.class);
    }
}
