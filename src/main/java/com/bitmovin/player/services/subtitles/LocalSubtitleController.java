/*
 * Keeps the local player's subtitle tracks in step with the text tracks that the playback engine
 * maps to its text renderer, merged with the subtitles declared on the source item. It drives that
 * renderer through DefaultTrackSelector parameters. Each engine track change triggers a refresh
 * that drops vanished tracks and adds new ones, skipping ids removed with removeSubtitle, and then
 * adopts the engine's current text selection. Cues arrive through onCues as a TextOutput. Each
 * batch replaces the active cues, and cue enter and exit events are dispatched. The selected
 * track's DelegatingSubtitleTrackController is pointed at this object, so cue calls on that track
 * reach it. start and stop both reset to an empty list with the text renderer disabled.
 */
package com.bitmovin.player.services.subtitles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bitmovin.player.api.event.data.CueEnterEvent;
import com.bitmovin.player.api.event.data.CueExitEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.SubtitleAddedEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.api.event.data.SubtitleRemovedEvent;
import com.bitmovin.player.api.event.listener.OnCueEnterListener;
import com.bitmovin.player.api.event.listener.OnCueExitListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleAddedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener;
import com.bitmovin.player.api.event.listener.OnSubtitleRemovedListener;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.Cue;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.track.SubtitleTrackController;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.TrackChangeListener;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.events.EventQueue;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.util.SubtitleTracks;
import com.bitmovin.player.util.TrackLabels;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the subtitle tracks of the local player and dispatches the related cue and track events.
 */
public class LocalSubtitleController extends ScopedService implements SubtitleTrackController, SubtitleSelector, TextOutput {
    /**
     * Filled with captionCounter, so the first unlabelled caption without a language becomes
     * "Captions (CC1)".
     */
    private static String captionLabelFormat = "Captions (CC%d)";
    private static final TrackSelection.Factory trackSelectionFactory = new FixedTrackSelection.Factory();
    /**
     * Holds only real tracks. NO_SUBTITLE is not stored here; getTracks prepends it.
     */
    private List<SubtitleTrack> availableTracks;
    // tracks removed via removeSubtitle, which are not added back when the player's tracks change
    private List<SubtitleTrack> removedTracks;
    // counter used to number the labels of caption tracks without a language
    private int captionCounter;
    private PlaybackEngine rendererManager;
    private DefaultTrackSelector trackSelector;
    /**
     * null means subtitles are off. getCurrentTrack returns null rather than NO_SUBTITLE in that
     * state.
     */
    private SubtitleTrack currentTrack;
    /**
     * Cues entered and not yet exited, in entry order. clearActiveCues drains it through cueExit
     * so that each cue gets an exit event.
     */
    private List<Cue> activeCues;

    private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event) {
            resetSelection();
        }
    };

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            loadSourceTracks(event.getSourceItem());
        }
    };

    private TrackChangeListener tracksChangedListener = new TrackChangeListener() {
        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            // Tracks are refreshed before the selection is read, so a newly mapped selected format
            // already has an entry in availableTracks.
            refreshTracksFromSource();
            onTrackSelectionChanged(selections);
        }
    };

    /**
     * Searches every group and returns the first format with a matching id, or null if there is
     * none.
     */
    private static Format findFormatById(@NonNull TrackGroupArray tracks, String id) {
        for (int i = 0; i < tracks.length; i++) {
            TrackGroup trackGroup = tracks.get(i);

            for (int j = 0; j < trackGroup.length; j++) {
                Format trackFormat = trackGroup.getFormat(j);

                if (PlayerUtils.equalsNullSafe(trackFormat.id, id)) {
                    return trackFormat;
                }
            }
        }

        return null;
    }

    /**
     * captionCounter is set only by resetSelection, which start calls before any label can be
     * generated.
     */
    public LocalSubtitleController(ScopedServices scopedServices, PlaybackEngine rendererManager, DefaultTrackSelector trackSelector) {
        super(SubtitleSelector.class, scopedServices);
        this.rendererManager = rendererManager;
        this.trackSelector = trackSelector;
        this.availableTracks = new ArrayList<>();
        this.removedTracks = new ArrayList<>();
        this.activeCues = new ArrayList<>();
    }

    @Override
    public void start() {
        super.start();
        // Registering as a text output routes the engine's cue batches to onCues.
        rendererManager.addTextOutput(this);
        rendererManager.addPlayerListener(tracksChangedListener);
        getEventEmitter().addListener(sourceUnloadedListener);
        getEventEmitter().addListener(sourceLoadedListener);

        resetSelection();
    }

    @Override
    public void stop() {
        super.stop();
        rendererManager.removePlayerListener(tracksChangedListener);
        rendererManager.removeTextOutput(this);
        getEventEmitter().removeListener(sourceUnloadedListener);
        getEventEmitter().removeListener(sourceLoadedListener);
        resetSelection();
    }

    private void resetSelection() {
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        // Subtitles start off: the text renderer is disabled until setSubtitle enables it with an
        // override.
        builder.setRendererDisabled(findRendererIndex(C.TRACK_TYPE_TEXT), true);
        trackSelector.setParameters(builder);

        // setCurrentTrack(null) detaches the old track's delegate, and no change event is
        // dispatched here. Setting captionCounter to 1 restarts caption numbering at CC1.
        this.setCurrentTrack(null);
        availableTracks.clear();
        removedTracks.clear();
        captionCounter = 1;
    }

    @Override
    public SubtitleTrack[] getTracks() {
        // One slot more than the available tracks. For example, two available tracks give
        // [NO_SUBTITLE, t0, t1].
        SubtitleTrack[] array = new SubtitleTrack[availableTracks.size() + 1];

        array[0] = NO_SUBTITLE;

        for (int i = 1; i < array.length; i++) {
            array[i] = availableTracks.get(i - 1);
        }

        return array;
    }

    private void refreshTracksFromSource() {
        int rendererIndex = findRendererIndex(C.TRACK_TYPE_TEXT);
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        // Before the engine has mapped any tracks there is nothing to compare against, so the
        // lists stay unchanged.
        if (trackInfo == null) {
            return;
        }

        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

        if (trackGroups == null) {
            return;
        }

        SourceItem currentSource = getSourceService().getPlayerConfiguration().getSourceItem();
        // Source-declared subtitles come first and engine-built tracks are appended.
        // deduplicateTracks keeps the last track per id, so an engine track replaces a source
        // track with the same id.
        List<SubtitleTrack> currentTracks = SubtitleTracks.getEmbeddedSubtitles(currentSource);

        currentTracks.addAll(buildTracks(trackGroups));
        currentTracks = deduplicateTracks(currentTracks);

        // available tracks that are no longer among the current tracks were purged
        List<SubtitleTrack> purgedTracks = subtractTracks(availableTracks, currentTracks);

        // Each purged track is removed and reported one by one before any additions are made.
        for (SubtitleTrack track : purgedTracks) {
            availableTracks.remove(track);
            getEventEmitter().dispatch(OnSubtitleRemovedListener.class, new SubtitleRemovedEvent(track));
        }

        // now we can add all the new tracks
        currentTracks = mergeNewTracks(removedTracks, currentTracks);
        currentTracks = mergeNewTracks(availableTracks, currentTracks);

        for (SubtitleTrack track : currentTracks) {
            // A source-declared track with the same id takes precedence over the engine-built one,
            // so the source item's own settings are used.
            SubtitleTrack sourceTrack = SubtitleTracks.findSubtitleById(currentSource, track.getId());

            if (sourceTrack != null) {
                track = sourceTrack;
            }

            // An unlabelled track gets its format's language or the next "Captions (CCn)" label.
            // Each unlabelled track without a language advances the counter.
            if (track.getLabel() == null) {
                Format format = findFormatById(trackGroups, track.getId());
                String label = getTrackLabel(format);
                track = TrackLabels.copyWithLabel(track, label);
            }

            // resolveLabel gives the final label, and a copy is made only if it differs from the
            // current one.
            String label = TrackLabels.resolveLabel(currentSource, track);

            if (!label.equals(track.getLabel())) {
                track = TrackLabels.copyWithLabel(track, label);
            }

            addAvailableTrack(track);
        }
    }

    /**
     * Each selection whose group belongs to the text renderer is mapped by format id to an
     * available track, and a change event is dispatched for it. If a format has no available
     * track, the method returns without checking later selections.
     */
    private void onTrackSelectionChanged(TrackSelectionArray selections) {
        TrackGroupArray trackGroups = getCurrentTrackGroups();

        if (trackGroups == null) {
            return;
        }

        for (int i = 0; i < selections.length; i++) {
            TrackSelection selection = selections.get(i);
            if (selection != null && containsGroup(trackGroups, selection.getTrackGroup())) {
                Format format = selection.getSelectedFormat();
                SubtitleTrack selectedTrack = findTrackById(availableTracks, format.id);

                if (selectedTrack == null) {
                    return;
                }

                SubtitleTrack previousTrack = currentTrack;

                setCurrentTrack(selectedTrack);
                getEventEmitter().dispatch(OnSubtitleChangedListener.class, new SubtitleChangedEvent(previousTrack, currentTrack));
            }
        }
    }

    /**
     * Groups are compared with the null-safe equality check, not by identity.
     */
    private static boolean containsGroup(TrackGroupArray array, TrackGroup group) {
        for (int i = 0; i < array.length; i++) {
            if (PlayerUtils.equalsNullSafe(array.get(i), group)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    private TrackGroupArray getCurrentTrackGroups() {
        // Returns null when nothing is mapped yet, which callers treat as no text groups.
        int textRendererIndex = findRendererIndex(C.TRACK_TYPE_TEXT);
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (trackInfo == null) {
            return null;
        }

        return trackInfo.getTrackGroups(textRendererIndex);
    }

    private List<SubtitleTrack> deduplicateTracks(List<SubtitleTrack> tracks) {
        // The map is keyed by id, so a later track replaces an earlier one. The returned order
        // follows HashMap iteration, not input order.
        Map<String, SubtitleTrack> tracksMap = new HashMap<>();

        for (SubtitleTrack track : tracks) {
            tracksMap.put(track.getId(), track);
        }

        return new ArrayList<>(tracksMap.values());
    }

    /**
     * Returns the tracks of a whose id is absent from b. Example: a = [x, y] and b = [y] give [x].
     * An empty b returns a copy of all of a.
     */
    private List<SubtitleTrack> subtractTracks(List<SubtitleTrack> a, List<SubtitleTrack> b) {
        List<SubtitleTrack> result = new ArrayList<>();

        if (b.size() == 0) {
            result.addAll(a);
            return result;
        } else if (a.size() == 0) {
            return result;
        }

        for (SubtitleTrack aTrack : a) {
            SubtitleTrack bTrack = findTrackById(b, aTrack.getId());

            if (bTrack == null) {
                result.add(aTrack);
            }
        }

        return result;
    }

    /**
     * Returns the tracks of b whose id is absent from a. Matches are removed from b in place, one
     * per track in a, and the caller's list is changed. When b is empty, the result is empty.
     */
    private List<SubtitleTrack> mergeNewTracks(List<SubtitleTrack> a, List<SubtitleTrack> b) {
        List<SubtitleTrack> result = new ArrayList<>();

        if (a.size() == 0) {
            result.addAll(b);
            return result;
        } else if (b.size() == 0) {
            return result;
        }

        for (SubtitleTrack aTrack : a) {
            for (int i = 0; i < b.size(); i++) {
                SubtitleTrack bTrack = b.get(i);

                if (bTrack.getId().equals(aTrack.getId())) {
                    b.remove(i);
                    break;
                }
            }
        }

        result.addAll(b);

        return result;
    }

    @Override
    public void addSubtitle(SubtitleTrack subtitleTrack) {
        if (subtitleTrack == null) {
            return;
        }

        // Removing first lets a re-add replace an existing entry with the same id. If that id was
        // current, subtitles switch off, and the id is recorded in removedTracks.
        removeSubtitle(subtitleTrack.getId());
        addAvailableTrack(subtitleTrack);
    }

    @Override
    public void removeSubtitle(String subtitleId) {
        SubtitleTrack subtitleTrack = findTrackById(availableTracks, subtitleId);

        if (subtitleTrack == null) {
            return;
        }

        // Compared by identity, so only the stored instance counts as current. setSubtitle(null)
        // disables the renderer and dispatches the change.
        if (currentTrack == subtitleTrack) {
            setSubtitle(null);
        }

        // Each id is recorded only once. A later refresh skips recorded ids, so the engine's
        // version of a removed track does not come back.
        if (findTrackById(removedTracks, subtitleTrack.getId()) == null) {
            removedTracks.add(subtitleTrack);
        }

        availableTracks.remove(subtitleTrack);
        getEventEmitter().dispatch(OnSubtitleRemovedListener.class, new SubtitleRemovedEvent(subtitleTrack));
    }

    @Override
    public void setSubtitle(String subtitleId) {
        // Captured before any change, so both branches can report the old and new track.
        SubtitleTrack previousTrack = currentTrack;

        if (subtitleId != null) {
            // Reselecting the current id does nothing and dispatches no event.
            if (currentTrack != null && subtitleId.equals(currentTrack.getId())) {
                return;
            }

            int rendererIndex = findRendererIndex(C.TRACK_TYPE_TEXT);
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

            // Without mapped track info, even a known id is ignored and the current track stays as
            // it is.
            if (trackInfo == null) {
                return;
            }

            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            // Gives {group index, track index}, or {-1, -1} when the engine has no format with
            // this id, for example for a track known only from the source item.
            int[] indices = findTrackIndices(trackGroups, subtitleId);
            SubtitleTrack track = findTrackById(availableTracks, subtitleId);

            // An id that is not available falls through to the switch-off path below.
            if (track != null) {
                setCurrentTrack(track);

                // The change event is queued and only flushed after the parameters are set and the
                // old cues have exited, so listeners receive the exit events first.
                EventQueue eventQueue = new EventQueue(getEventEmitter());

                DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();

                if (indices[0] == -1 || indices[1] == -1) {
                    parametersBuilder.setRendererDisabled(rendererIndex, true);

                    // the renderer stays disabled, so no track selection change reports the switch; dispatch the event here
                    eventQueue.enqueue(OnSubtitleChangedListener.class, new SubtitleChangedEvent(previousTrack, currentTrack));
                } else {
                    parametersBuilder.setRendererDisabled(rendererIndex, false);
                    DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(indices[0], indices[1]);
                    parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, override);
                }

                trackSelector.setParameters(parametersBuilder);
                // Cues of the previous track leave the screen with exit events before the new
                // track's cues arrive.
                clearActiveCues();

                eventQueue.flush();
                return;
            }
        }

        // a null or unknown id switches the subtitles off
        if (previousTrack == null) {
            return;
        }

        // Reached only when a track was current, so switching off dispatches exactly one change
        // event, with previous set and current null.
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.setRendererDisabled(findRendererIndex(C.TRACK_TYPE_TEXT), true);
        trackSelector.setParameters(parametersBuilder);

        setCurrentTrack(null);
        clearActiveCues();

        getEventEmitter().dispatch(OnSubtitleChangedListener.class, new SubtitleChangedEvent(previousTrack, currentTrack));
    }

    @Override
    public SubtitleTrack getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Every addition goes through here, so each one is matched by an added event.
     */
    private void addAvailableTrack(SubtitleTrack track) {
        availableTracks.add(track);
        getEventEmitter().dispatch(OnSubtitleAddedListener.class, new SubtitleAddedEvent(track));
    }

    /**
     * The previous track's delegate is detached before the new one is attached, so only the
     * current track forwards cue calls to this controller. Each track's controller must be a
     * DelegatingSubtitleTrackController for these casts.
     */
    private void setCurrentTrack(SubtitleTrack track) {
        if (currentTrack != null) {
            ((DelegatingSubtitleTrackController) currentTrack.getController()).setTarget(null);
        }

        currentTrack = track;

        if (currentTrack != null) {
            ((DelegatingSubtitleTrackController) currentTrack.getController()).setTarget(this);
        }
    }

    /**
     * Returns the first track with an equal id, or null if there is none.
     */
    private SubtitleTrack findTrackById(List<SubtitleTrack> list, String trackId) {
        for (SubtitleTrack track : list) {
            if (track.getId().equals(trackId)) {
                return track;
            }
        }

        return null;
    }

    /**
     * Returns the first renderer of the given type, or -1 if there is none.
     */
    private int findRendererIndex(int rendererType) {
        for (int i = 0; i < rendererManager.getRendererCount(); i++) {
            if (rendererManager.getRendererType(i) == rendererType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Formats without an id are skipped, because every lookup, merge and selection here matches
     * tracks by id.
     */
    private static List<SubtitleTrack> buildTracks(TrackGroupArray array) {
        List<SubtitleTrack> tracks = new ArrayList<>();

        for (int i = 0; i < array.length; i++) {
            TrackGroup trackGroup = array.get(i);

            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.getFormat(j);

                if (format.id == null) {
                    continue;
                }

                tracks.add(new SubtitleTrack("", format.sampleMimeType, format.language, format.id, false, format.language));
            }
        }

        return tracks;
    }

    @NonNull
    private String getTrackLabel(Format format) {
        if (format != null && format.language != null) {
            return format.language;
        }

        // The counter increases only on this fallback. For example, the second unlabelled track
        // without a language becomes "Captions (CC2)".
        return String.format(captionLabelFormat, captionCounter++);
    }

    /**
     * Scans groups in order and returns the first match as {group, track}, or {-1, -1} if there is
     * none.
     */
    private int[] findTrackIndices(TrackGroupArray trackGroups, String trackId) {
        for (int i = 0; i < trackGroups.length; i++) {
            for (int j = 0; j < trackGroups.get(i).length; j++) {
                String currentTrackId = trackGroups.get(i).getFormat(j).id;

                if (currentTrackId != null && currentTrackId.equals(trackId)) {
                    return new int[]{i, j};
                }
            }
        }

        return new int[]{-1, -1};
    }

    @Override
    public void cueEnter(Cue cue) {
        if (cue == null) {
            return;
        }

        CueEnterEvent cueEnterEvent = new CueEnterEvent(cue);

        // The cue is recorded before dispatch, so a later clearActiveCues can send its exit event.
        activeCues.add(cue);
        getEventEmitter().dispatch(OnCueEnterListener.class, cueEnterEvent);
    }

    @Override
    public void cueExit(Cue cue) {
        if (cue == null) {
            return;
        }

        // The cue is removed before its exit event is dispatched, so clearActiveCues, which keeps
        // passing the first entry, always makes progress.
        activeCues.remove(cue);

        CueExitEvent cueExitEvent = new CueExitEvent(cue);

        getEventEmitter().dispatch(OnCueExitListener.class, cueExitEvent);
    }

    /**
     * Each batch replaces the cues on screen. All active cues exit, and then every cue in the
     * batch enters, stamped with the current playback time.
     */
    @Override
    public void onCues(List<com.google.android.exoplayer2.text.Cue> cueList) {
        if (rendererManager == null) {
            return;
        }

        clearActiveCues();

        // A null batch still clears the cues above, so every active cue gets its exit event.
        if (cueList == null) {
            return;
        }

        double currentTime = getCurrentTime();

        for (int i = 0; i < cueList.size(); i++) {
            Cue cue;
            com.google.android.exoplayer2.text.Cue exoCue = cueList.get(i);

            if (exoCue.text != null) {
                String text = exoCue.text.toString();
                // The plain text is kept alongside an HTML-escaped copy of the same text.
                String html = PlayerUtils.escapeHtml(text);
                cue = new Cue(currentTime, 0, text, html);
            } else {
                // cue without text, use its bitmap
                cue = new Cue(currentTime, 0, exoCue.bitmap);
            }

            cueEnter(cue);
        }
    }

    private void clearActiveCues() {
        // Always takes the first entry; cueExit removes it, so the list shrinks on every pass.
        while (activeCues.size() > 0) {
            cueExit(activeCues.get(0));
        }
    }

    /**
     * Adds each declared subtitle through addSubtitle. Every default track is made current with a
     * change event, so with several defaults the last one stays current. This path doesn't touch
     * the track selector.
     */
    private void loadSourceTracks(SourceItem sourceItem) {
        if (sourceItem == null) {
            return;
        }

        for (SubtitleTrack track : SubtitleTracks.getEmbeddedSubtitles(sourceItem)) {
            addSubtitle(track);

            if (!track.isDefault()) {
                continue;
            }

            SubtitleTrack previousTrack = currentTrack;

            setCurrentTrack(track);
            getEventEmitter().dispatch(OnSubtitleChangedListener.class, new SubtitleChangedEvent(previousTrack, currentTrack));
        }
    }

    private double getCurrentTime() {
        // Falls back to 0 when no playback time provider is registered.
        return getPositionService() != null ?
                getPositionService().getCurrentTime() : 0;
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

    private PlaybackTimeProvider getPositionService() {
        return scopedServices.getService(PlaybackTimeProvider.class);
    }
}
