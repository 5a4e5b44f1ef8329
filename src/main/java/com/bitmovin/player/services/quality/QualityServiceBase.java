/*
 * Keeps a list of audio or video qualities reported by a cast receiver and the quality currently
 * in use. Once started, it asks the receiver for the quality list through a remote method whenever
 * a source loads or the receiver first reports a ready state. Subclasses pass the received arrays
 * to updateQualities, which merges them by id and signals readiness. The list, current quality,
 * ready flag and receiver state are shared with subclasses. A cast stop or a source unload resets
 * them to an empty list and the auto quality.
 */
package com.bitmovin.player.services.quality;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.listener.OnCastStoppedListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.util.TrackLabels;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.config.quality.Quality;
import com.bitmovin.player.services.Service;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.CastService;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.services.cast.event.listener.OnPlayerStateListener;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.Validate;

public abstract class QualityServiceBase<E extends Quality> extends ScopedService implements QualityService {

    /**
     * Goes true at the first ready receiver state and stays true until reset, so that state
     * triggers only one quality request.
     */
    @SuppressWarnings("WeakerAccess") protected boolean playerReady = false;

    protected List<E> qualities;
    protected E currentQuality;

    /**
     * Name of the remote method that asks the receiver for the available qualities.
     */
    private final String methodName;
    /**
     * Returned by findQuality for the id "auto" and restored as the current quality by reset; it
     * is never stored in the list.
     */
    private final E autoQuality;
    /**
     * Last non-null player state from the receiver; null before the first state and after reset.
     */
    protected PlayerState playerState;

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {

        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {

            getCastService().callRemoteMethod(QualityServiceBase.this.methodName);
        }
    };

    private OnCastStoppedListener castStoppedListener = new OnCastStoppedListener() {

        @Override
        public void onCastStopped(CastStoppedEvent event) {

            reset();
        }
    };

    /**
     * Records each non-null receiver state and sends the quality request once, on the first state
     * that reports ready.
     */
    private OnPlayerStateListener playerStateListener = new OnPlayerStateListener() {

        @Override
        public void onPlayerState(PlayerStateEvent event) {

            PlayerState eventPlayerState = event.getPlayerState();

            if (eventPlayerState == null) {
                return;
            }

            QualityServiceBase.this.playerState = eventPlayerState;

            if (playerReady) {
                return;
            }

            if (eventPlayerState.isReady()) {
                playerReady = true;
                getCastService().callRemoteMethod(QualityServiceBase.this.methodName);
            }
        }
    };

    private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {

        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event) {

            reset();
        }
    };

    protected abstract E withLabel(E quality, String label);

    /**
     * Validate.notNull throws NullPointerException on null arguments.
     */
    public <T extends Service> QualityServiceBase(@NonNull Class<T> type, @NonNull String methodName,
            @NonNull E autoQuality, @NonNull ScopedServices scopedServices) {
        super(type, scopedServices);
        Validate.notNull(scopedServices);
        Validate.notNull(methodName);
        Validate.notNull(autoQuality);
        this.methodName = methodName;
        this.autoQuality = autoQuality;
        // The list must exist before reset(), which clears it.
        this.qualities = new ArrayList<>();
        reset();
    }

    @Override
    public void start() {

        super.start();
        getCastService().addEventListener(playerStateListener);
        getCastService().addEventListener(sourceLoadedListener);
        getEventEmitter().addListener(castStoppedListener);
        getEventEmitter().addListener(sourceUnloadedListener);
    }

    @Override
    public void stop() {

        // Listeners are removed before the base stop runs, mirroring start, which adds them after
        // the base start.
        getCastService().removeEventListener(playerStateListener);
        getCastService().removeEventListener(sourceLoadedListener);
        getEventEmitter().removeListener(castStoppedListener);
        getEventEmitter().removeListener(sourceUnloadedListener);
        super.stop();

    }

    protected void reset() {

        qualities.clear();
        currentQuality = autoQuality;
        playerReady = false;
        playerState = null;
    }

    /**
     * Update list of qualities
     */
    protected void updateQualities(E[] qualities) {

        // After the loop, this copy holds only entries that no incoming quality matched.
        ArrayList<E> oldQualities = new ArrayList<>(this.qualities);
        ArrayList<E> addedQualities = new ArrayList<>();

        for (int i = 0; i < qualities.length; i++) {
            if (qualities[i] == null) {
                continue;
            }

            if (removeMatching(oldQualities, qualities[i])) {
                continue;
            }

            String label = TrackLabels
                    .resolveLabel(getSourceService().getPlayerConfiguration().getSourceItem(), qualities[i]);

            // replace the label with the resolved one
            if (!PlayerUtils.equalsNullSafe(label, qualities[i].getLabel())) {
                qualities[i] = withLabel(qualities[i], label);
            }

            addedQualities.add(qualities[i]);
        }

        if (addedQualities.size() == 0 && oldQualities.size() == 0) {
            return;
        }

        for (Quality q : oldQualities) {
            this.qualities.remove(q);
        }

        for (E q : addedQualities) {
            this.qualities.add(q);
        }

        getEventEmitter().dispatch(OnReadyListener.class, new ReadyEvent());
    }

    /**
     * Return a Quality value identified by the id
     */
    @Nullable protected E findQuality(String id) {

        if (PlayerUtils.equalsNullSafe(id, "auto")) {
            return autoQuality;
        }

        for (E q : this.qualities) {
            if (PlayerUtils.equalsNullSafe(q.getId(), id)) {
                return q;
            }
        }

        return null;
    }

    /**
     * Removes at most one element, the first whose id equals rhs's id, and reports whether one was
     * removed.
     */
    protected static <T extends Quality> boolean removeMatching(List<T> source, T rhs) {

        Iterator<T> iter = source.iterator();

        while (iter.hasNext()) {
            T lhs = iter.next();
            if (PlayerUtils.equalsNullSafe(rhs.getId(), lhs.getId())) {
                iter.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Each getter looks the service up again on every call instead of caching it.
     */
    protected EventDispatcher getEventEmitter() {

        return scopedServices.getService(EventDispatcher.class);
    }

    protected PlayerSettings getSourceService() {

        return scopedServices.getService(PlayerSettings.class);
    }

    protected CastService getCastService() {

        return scopedServices.getService(CastService.class);
    }

}
