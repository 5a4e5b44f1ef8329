package com.bitmovin.player.services.audio;

import com.bitmovin.player.api.event.data.AudioAddedEvent;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.AudioRemovedEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.listener.OnAudioAddedListener;
import com.bitmovin.player.api.event.listener.OnAudioChangedListener;
import com.bitmovin.player.api.event.listener.OnAudioRemovedListener;
import com.bitmovin.player.api.event.listener.OnCastStoppedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.util.TrackLabels;
import com.bitmovin.player.cast.PlayerState;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.config.track.Track;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.cast.CastService;
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioEvent;
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent;
import com.bitmovin.player.services.cast.event.listener.OnGetAvailableAudioListener;
import com.bitmovin.player.services.cast.event.listener.OnPlayerStateListener;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audio track control while casting: the receiver is the source of truth, and this class mirrors
 * its list and selection by track id, re-dispatching add, remove and change events locally.
 */
public class CastAudioTrackManager extends ScopedService implements AudioTrackControl {

    private static Logger logger = LoggerFactory.getLogger(CastAudioTrackManager.class);

    private List<AudioTrack> tracks;
    private AudioTrack selectedTrack;
    /**
     * Set once the receiver first reports a ready state; until then player states are used only to
     * wait for readiness.
     */
    private boolean castReady = false;

    /**
     * Event listeners
     */

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            // Asks the receiver again on each source load; the reply comes back through
            // getAvailableAudioListener.
            getCastService().callRemoteMethod("getAvailableAudio");
        }
    };

    private OnGetAvailableAudioListener getAvailableAudioListener = new OnGetAvailableAudioListener() {
        @Override
        public void onGetAvailableAudio(GetAvailableAudioEvent event) {
            updateAvailableTracks(event.getAudioTracks());
        }
    };

    private OnAudioAddedListener audioAddedListener = new OnAudioAddedListener() {
        @Override
        public void onAudioAdded(AudioAddedEvent event) {
            if (event.getAudioTrack() == null)
                return;

            // audio track reported by the receiver
            AudioTrack track = event.getAudioTrack();

            // skip tracks without identifier or that are already known
            if (track.getId() == null || findTrackById(track.getId()) != null)
                return;

            // resolve the label configured for the current source
            String label = TrackLabels.resolveLabel(getSourceProvider().getPlayerConfiguration().getSourceItem(), track);
            if (!PlayerUtils.equalsNullSafe(label, track.getLabel()))
                track = new AudioTrack(track.getUrl(), label, track.getId(), track.getDefault(), track.getLanguage());

            tracks.add(track);
            getEventEmitter().dispatch(
                    OnAudioAddedListener.class,
                    new AudioAddedEvent(track, getPlaybackPosition()));
        }
    };

    private OnAudioRemovedListener audioRemovedListener = new OnAudioRemovedListener() {
        @Override
        public void onAudioRemoved(AudioRemovedEvent event) {
            if (event.getAudioTrack() == null)
                return;

            // The receiver's copy is matched by id; the known track is the one removed.
            AudioTrack track = findTrackById(event.getAudioTrack().getId());
            if (track == null)
                return;

            tracks.remove(track);
            getEventEmitter().dispatch(
                    OnAudioRemovedListener.class,
                    new AudioRemovedEvent(track, getPlaybackPosition()));
        }
    };

    private OnPlayerStateListener playerStateListener = new OnPlayerStateListener() {
        @Override
        public void onPlayerState(PlayerStateEvent event) {
            PlayerState state = event.getPlayerState();
            if (state == null)
                return;

            if (!castReady) {
                // once the receiver is ready, request the available audio tracks
                if (state.isReady()) {
                    castReady = true;
                    getCastService().callRemoteMethod("getAvailableAudio");
                }

                // The state that marks readiness is not also used as a selection, so the first
                // reported audio is not treated as a user change.
                return;
            }

            // use player state only to listen for track changes during playback
            AudioTrack track = state.getAudio();
            if (track != null)
                applySelection(track.getId());
        }
    };

    private OnCastStoppedListener castStoppedListener = new OnCastStoppedListener() {
        @Override
        public void onCastStopped(CastStoppedEvent event) {
            // Unlike AudioTrackManager, this reset fires no removal or change events.
            reset();
        }
    };

    public CastAudioTrackManager(ScopedServices scopedServices) {
        super(AudioTrackControl.class, scopedServices);

        tracks = new ArrayList<>();
        selectedTrack = null;
    }

    @Override
    public void start() {
        super.start();

        getCastService().addEventListener(getAvailableAudioListener);
        getCastService().addEventListener(audioAddedListener);
        getCastService().addEventListener(audioRemovedListener);
        getCastService().addEventListener(playerStateListener);
        getCastService().addEventListener(sourceLoadedListener);
        getEventEmitter().addListener(castStoppedListener);
    }

    @Override
    public void stop() {
        // Listeners are removed before super.stop(), mirroring start(), which registers them after
        // super.start().
        getCastService().removeEventListener(getAvailableAudioListener);
        getCastService().removeEventListener(audioAddedListener);
        getCastService().removeEventListener(audioRemovedListener);
        getCastService().removeEventListener(playerStateListener);
        getCastService().removeEventListener(sourceLoadedListener);
        getEventEmitter().removeListener(castStoppedListener);

        super.stop();
    }

    private void reset() {
        tracks.clear();
        selectedTrack = null;
        castReady = false;
    }

    @Override
    public AudioTrack[] getAudioTracks() {
        return tracks.toArray(new AudioTrack[tracks.size()]);
    }

    @Override
    public AudioTrack getSelectedAudioTrack() {
        return selectedTrack;
    }

    @Override
    public void selectAudioTrack(String id) {
        // The remote call is sent only when the local selection actually changed, so selecting the
        // current or an unknown id sends nothing to the receiver.
        if (applySelection(id))
            getCastService().callRemoteMethod("setAudio", id);
    }

    /*
     * Ensures that we know about the audio track specified, flagging the change if
     * necessary, and notifying the application attached to the sender accordingly.
     *
     * It returns the flag determining whether the selection has been applied because there
     * were any changes.
     */
    private boolean applySelection(String id) {
        // do not change the selection when no track identifier is given
        if (id == null)
            return false;

        // do not update the selection when the identifier has not changed
        if (selectedTrack != null && id.equals(selectedTrack.getId()))
            return false;

        AudioTrack track = findTrackById(id);
        if (track == null)
            return false;

        // enforce the selection locally and notify the sender API about the change
        AudioTrack oldSelection = selectedTrack;
        selectedTrack = track;
        getEventEmitter().dispatch(
                OnAudioChangedListener.class,
                new AudioChangedEvent(oldSelection, selectedTrack));

        return true;
    }

    private AudioTrack findTrackById(String id) {
        for (int i = 0; i < tracks.size(); i++) {
            // A track with a null id here would throw; tracks with a null id are kept out by
            // audioAddedListener and updateAvailableTracks.
            if (tracks.get(i).getId().equals(id)) {
                return tracks.get(i);
            }
        }

        return null;
    }

    /*
     * Synchronizes the known tracks with the set of tracks reported by the receiver,
     * notifying the application about removed and added tracks.
     */
    private void updateAvailableTracks(AudioTrack[] receiverTracks) {
        // analyze the track list and prepare the set of changes
        List<AudioTrack> toRemove = new ArrayList<>(tracks);
        List<AudioTrack> toAdd = new ArrayList<>();
        for (int i = 0; i < receiverTracks.length; i++) {
            if (receiverTracks[i] == null || receiverTracks[i].getId() == null || removeMatchingTrack(toRemove, receiverTracks[i]))
                continue;

            // resolve the label configured for the current source
            String label = TrackLabels.resolveLabel(getSourceProvider().getPlayerConfiguration().getSourceItem(), receiverTracks[i]);
            if (!PlayerUtils.equalsNullSafe(label, receiverTracks[i].getLabel()))
                receiverTracks[i] = new AudioTrack(receiverTracks[i].getUrl(), label, receiverTracks[i].getId(), receiverTracks[i].getDefault(), receiverTracks[i].getLanguage());

            toAdd.add(receiverTracks[i]);
        }

        // Nothing is dispatched when the receiver list matches the known list by id.
        if (toAdd.size() == 0 && toRemove.size() == 0)
            return;

        // apply the changes to the list of tracks
        // and notify the event-listeners about the same
        for (AudioTrack track : toRemove) {
            tracks.remove(track);
            getEventEmitter().dispatch(
                    OnAudioRemovedListener.class,
                    new AudioRemovedEvent(track, getPlaybackPosition()));
        }

        for (AudioTrack track : toAdd) {
            tracks.add(track);
            getEventEmitter().dispatch(
                    OnAudioAddedListener.class,
                    new AudioAddedEvent(track, getPlaybackPosition()));
        }
    }

    /**
     * Takes out only the first entry with an equal id, null ids compared null-safely, and reports
     * whether one was found.
     */
    private static <T extends Track> boolean removeMatchingTrack(List<T> trackList, T candidate) {
        for (Iterator<T> trackIterator = trackList.iterator(); trackIterator.hasNext(); ) {
            Track next = trackIterator.next();
            if (PlayerUtils.equalsNullSafe(candidate.getId(), next.getId())) {
                trackIterator.remove();

                return true;
            }
        }

        return false;
    }

    private double getPlaybackPosition() {
        // Reports position 0 when no playback time service is registered.
        return (getPlaybackTimeProvider() != null) ? getPlaybackTimeProvider().getCurrentTime() : 0d;
    }

    private EventDispatcher getEventEmitter() {
        return scopedServices.getService(EventDispatcher.class);
    }

    private PlaybackTimeProvider getPlaybackTimeProvider() {
        return scopedServices.getService(PlaybackTimeProvider.class);
    }

    private PlayerSettings getSourceProvider() {
        return scopedServices.getService(PlayerSettings.class);
    }

    private CastService getCastService() {
        return scopedServices.getService(CastService.class);
    }
}
