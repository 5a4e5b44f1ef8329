/*
 * Mirrors the subtitle state of a remote cast receiver. It keeps a local track list, which starts
 * as just NO_SUBTITLE, and a current track, and changes them only in response to receiver events
 * or a local setSubtitle. addSubtitle and removeSubtitle are forwarded as remote calls, and the
 * receiver's resulting events come back through the listeners registered in start. Those listeners
 * update the list and redispatch added, removed and changed events on the local EventDispatcher. A
 * full track list is requested on each source load and when the receiver first reports a ready
 * state, and a cast stop resets everything to the initial state.
 */
package com.bitmovin.player.services.subtitles;

import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SubtitleAddedEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.api.event.data.SubtitleRemovedEvent;
import com.bitmovin.player.api.event.listener.OnCastStoppedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleAddedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleRemovedListener;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.Track;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.CastService;
import com.bitmovin.player.services.cast.event.data.GetAvailableSubtitlesEvent;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableSubtitlesListener;
import com.bitmovin.player.services.cast.event.listener.OnPlayerStateListener;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.util.TrackLabels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CastSubtitleController extends ScopedService implements SubtitleSelector {
    private static Logger logger = LoggerFactory.getLogger(CastSubtitleController.class);
    /**
     * Set by the first player state that reports ready. Until then, player-state events only wait
     * for readiness. resetState clears the flag so the next session waits again.
     */
    private boolean playerReady = false;

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            // we request an available subtitles update for each source we load
            getCastService().callRemoteMethod("getAvailableSubtitles");
        }
    };

    private OnGetAvailableSubtitlesListener availableSubtitlesListener = new OnGetAvailableSubtitlesListener() {
        @Override
        public void onGetAvailableSubtitles(GetAvailableSubtitlesEvent event) {
            // syncAvailableSubtitles may overwrite entries of this array in place with relabelled
            // copies.
            syncAvailableSubtitles(event.getSubtitleTracks());
        }
    };

    private OnSubtitleAddedListener subtitleAddedListener = new OnSubtitleAddedListener() {
        @Override
        public void onSubtitleAdded(SubtitleAddedEvent event) {
            if (event.getSubtitleTrack() == null) {
                return;
            }

            SubtitleTrack subtitleTrack = event.getSubtitleTrack();

            // A track without an id could never be found by findTrackById, and a known id would
            // create a duplicate entry, so both cases are dropped without an event.
            if (subtitleTrack.getId() == null || findTrackById(subtitleTrack.getId()) != null) {
                return;
            }

            // The receiver's label may differ from the one resolved against the local source item.
            // A copy is made only when they differ, so the stored and dispatched track carries the
            // local label.
            String label = TrackLabels.resolveLabel(getSourceService().getPlayerConfiguration().getSourceItem(), subtitleTrack);

            if (!PlayerUtils.equalsNullSafe(label, subtitleTrack.getLabel())) {
                subtitleTrack = new SubtitleTrack(subtitleTrack.getUrl(), label,
                        subtitleTrack.getId(), subtitleTrack.getDefault(), subtitleTrack.getLanguage());
            }

            subtitleTracks.add(subtitleTrack);
            getEventEmitter().dispatch(OnSubtitleAddedListener.class, new SubtitleAddedEvent(subtitleTrack));
        }
    };

    private OnSubtitleRemovedListener subtitleRemovedListener = new OnSubtitleRemovedListener() {
        @Override
        public void onSubtitleRemoved(SubtitleRemovedEvent event) {
            if (event.getSubtitleTrack() == null) {
                return;
            }

            // The receiver's copy is matched by id; the known track is the one removed.
            SubtitleTrack subtitleTrack = findTrackById(event.getSubtitleTrack().getId());

            if (subtitleTrack == null) {
                return;
            }

            // The local instance is removed, not the receiver's copy, because List.remove matches
            // by equality and the two objects may differ.
            subtitleTracks.remove(subtitleTrack);
            getEventEmitter().dispatch(OnSubtitleRemovedListener.class, new SubtitleRemovedEvent(subtitleTrack));
        }
    };

    private OnPlayerStateListener playerStateListener = new OnPlayerStateListener() {
        @Override
        public void onPlayerState(PlayerStateEvent event) {
            PlayerState state = event.getPlayerState();

            if (state == null) {
                return;
            }

            // States that arrive before readiness are ignored, including their subtitle. The first
            // ready state triggers one full list request.
            if (!playerReady) {
                if (state.isReady()) {
                    playerReady = true;
                    getCastService().callRemoteMethod("getAvailableSubtitles");
                }

                return;
            }

            SubtitleTrack subtitle = state.getSubtitle();

            if (subtitle == null) {
                return;
            }

            // applySubtitle updates only local state and events, so a selection reported by the
            // receiver is not sent back to it.
            applySubtitle(subtitle.getId());
        }
    };

    private OnCastStoppedListener castStoppedListener = new OnCastStoppedListener() {
        @Override
        public void onCastStopped(CastStoppedEvent event) {
            resetState();
        }
    };

    private List<SubtitleTrack> subtitleTracks;
    private SubtitleTrack currentTrack;

    public CastSubtitleController(ScopedServices scopedServices) {
        super(SubtitleSelector.class, scopedServices);
        this.subtitleTracks = new ArrayList<>();
        // NO_SUBTITLE is kept as a regular entry so it can be found by id, selected with
        // setSubtitle and reported by getTracks.
        this.subtitleTracks.add(NO_SUBTITLE);
        this.currentTrack = CastSubtitleController.NO_SUBTITLE;
    }

    @Override
    public void start() {
        super.start();
        getCastService().addEventListener(availableSubtitlesListener);
        getCastService().addEventListener(subtitleAddedListener);
        getCastService().addEventListener(subtitleRemovedListener);
        getCastService().addEventListener(playerStateListener);
        getCastService().addEventListener(sourceLoadedListener);
        // castStoppedListener is the only listener registered on the EventDispatcher; the others
        // listen on the CastService.
        getEventEmitter().addListener(castStoppedListener);
    }

    /**
     * Returns to the constructor's state: list holding only NO_SUBTITLE, that track current, and
     * readiness cleared.
     */
    private void resetState() {
        subtitleTracks.clear();
        subtitleTracks.add(NO_SUBTITLE);
        currentTrack = NO_SUBTITLE;
        playerReady = false;
    }

    @Override
    public void stop() {
        getCastService().removeEventListener(availableSubtitlesListener);
        getCastService().removeEventListener(subtitleAddedListener);
        getCastService().removeEventListener(subtitleRemovedListener);
        getCastService().removeEventListener(playerStateListener);
        getCastService().removeEventListener(sourceLoadedListener);
        getEventEmitter().removeListener(castStoppedListener);
        super.stop();
    }

    @Override
    public SubtitleTrack[] getTracks() {
        // Returns a new array each call, so callers can't change the list's order or size through
        // it.
        return subtitleTracks.toArray(new SubtitleTrack[subtitleTracks.size()]);
    }

    @Override
    public void addSubtitle(SubtitleTrack subtitleTrack) {
        getCastService().callRemoteMethod("addSubtitle", subtitleTrack);
    }

    @Override
    public void removeSubtitle(String subtitleId) {
        getCastService().callRemoteMethod("removeSubtitle", subtitleId);
    }

    @Override
    public void setSubtitle(String subtitleId) {
        // The local state changes first. The remote call is made only if applySubtitle accepted
        // the id, so reselecting the current id or passing an unknown id sends nothing.
        if (applySubtitle(subtitleId)) {
            getCastService().callRemoteMethod("setSubtitle", subtitleId);
        }
    }

    @Override
    public SubtitleTrack getCurrentTrack() {
        return currentTrack;
    }

    // Syncs the local track list with the tracks reported by the receiver
    private void syncAvailableSubtitles(SubtitleTrack[] subtitleTracks) {
        // An empty report leaves the local list as it is, NO_SUBTITLE included, and dispatches
        // nothing.
        if (subtitleTracks.length == 0) {
            return;
        }

        // we copy the list here as we will want to pop values out of it
        ArrayList<SubtitleTrack> removedTracks = new ArrayList<>(this.subtitleTracks);
        ArrayList<SubtitleTrack> addedTracks = new ArrayList<>();

        for (int i = 0; i < subtitleTracks.length; i++) {
            // removeSameTrack pops each reported id out of the copy. What stays in removedTracks
            // is local-only, and unmatched reports become additions. Example: local [x, y] and
            // reported [y, z] give removed [x] and added [z].
            if (subtitleTracks[i] != null && !removeSameTrack(removedTracks, subtitleTracks[i])) {
                String label = TrackLabels.resolveLabel(getSourceService().getPlayerConfiguration().getSourceItem(), subtitleTracks[i]);

                if (!PlayerUtils.equalsNullSafe(label, subtitleTracks[i].getLabel())) {
                    subtitleTracks[i] = new SubtitleTrack(subtitleTracks[i].getUrl(), label,
                            subtitleTracks[i].getId(), subtitleTracks[i].getDefault(), subtitleTracks[i].getLanguage());
                }

                addedTracks.add(subtitleTracks[i]);
            }
        }

        // the local list was already up to date, we don't need to do anything
        if (addedTracks.size() == 0 && removedTracks.size() == 0) {
            return;
        }

        // Removals are applied and dispatched before additions, so listeners never see a stale and
        // a new track with the same id at once.
        for (SubtitleTrack removedTrack : removedTracks) {
            this.subtitleTracks.remove(removedTrack);
            getEventEmitter().dispatch(OnSubtitleRemovedListener.class, new SubtitleRemovedEvent(removedTrack));
        }

        for (SubtitleTrack addedTrack : addedTracks) {
            this.subtitleTracks.add(addedTrack);
            getEventEmitter().dispatch(OnSubtitleAddedListener.class, new SubtitleAddedEvent(addedTrack));
        }
    }

    private boolean applySubtitle(String subtitleId) {
        // Returns false for the current id, so no change event is sent when nothing changes.
        if (currentTrack != null && PlayerUtils.equalsNullSafe(subtitleId, currentTrack.getId())) {
            return false;
        }

        SubtitleTrack track = findTrackById(subtitleId);

        // An unknown id leaves the current track as it is and reports false.
        if (track == null) {
            return false;
        }

        SubtitleTrack previousTrack = currentTrack;

        currentTrack = track;
        getEventEmitter().dispatch(OnSubtitleChangedListener.class, new SubtitleChangedEvent(previousTrack, currentTrack));
        return true;
    }

    private SubtitleTrack findTrackById(String subtitleId) {
        for (int i = 0; i < subtitleTracks.size(); i++) {
            // Returns the first id match. Comparison is null-safe, so a null id matches a stored
            // track whose id is null.
            if (PlayerUtils.equalsNullSafe(subtitleId, subtitleTracks.get(i).getId())) {
                return subtitleTracks.get(i);
            }
        }

        return null;
    }

    /**
     * Removes only the first element with an equal id and reports whether one was found. The
     * caller relies on this to consume one local entry per reported track.
     */
    private static <T extends Track> boolean removeSameTrack(List<T> list, T track) {
        Iterator<T> it = list.iterator();

        while (it.hasNext()) {
            Track currentTrack = it.next();

            if (PlayerUtils.equalsNullSafe(track.getId(), currentTrack.getId())) {
                it.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Each helper looks its service up on every call rather than caching it.
     */
    private EventDispatcher getEventEmitter() {
        return scopedServices.getService(EventDispatcher.class);
    }

    private PlayerSettings getSourceService() {
        return scopedServices.getService(PlayerSettings.class);
    }

    private CastService getCastService() {
        return scopedServices.getService(CastService.class);
    }
}
