/*
 * Mirrors the audio track groups that the ExoPlayer track selector maps to the audio renderer as
 * AudioTrack objects with sequential ids, and applies a selection by setting a selection override
 * on the DefaultTrackSelector. On each tracks-changed callback, updateAvailableTracks drops groups
 * that disappeared and dispatches removal events, then registers new groups and dispatches added
 * events; after that, updateSelectedTrack matches currentTrack to the audio group in the selection
 * array. tracksById and groupsById share keys and change together. reset clears both maps, the id
 * counter and initialSelection on start, stop and source unload, and the first selection change
 * after a reset is not reported.
 */
package com.bitmovin.player.services.audio;

import com.bitmovin.player.api.event.data.AudioAddedEvent;
import com.bitmovin.player.api.event.data.AudioChangedEvent;
import com.bitmovin.player.api.event.data.AudioRemovedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.listener.OnAudioAddedListener;
import com.bitmovin.player.api.event.listener.OnAudioChangedListener;
import com.bitmovin.player.api.event.listener.OnAudioRemovedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.config.labeling.LabelingConfiguration;
import com.bitmovin.player.config.media.MediaSourceType;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.TrackChangeListener;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.quality.audio.AudioQualityControl;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.bitmovin.player.services.timing.PlaybackTimeProvider;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioTrackManager extends ScopedService implements AudioTrackControl {
    /**
     * Supplies the renderer count and types used by findRendererIndex, and delivers the
     * tracks-changed callbacks.
     */
    private PlaybackEngine trackInfoProvider;
    private DefaultTrackSelector trackSelector;
    private TrackSelection.Factory selectionFactory;

    /**
     * Source of track ids: each created track takes the current value as its id and then
     * increments it, so ids start again at "0" after reset.
     */
    private int trackCounter = 0;

    /**
     * Keyed by track id with the same keys as groupsById; registerTrack and removeTracks always
     * update both maps for a given id.
     */
    private Map<String, AudioTrack> tracksById;
    private Map<String, TrackGroup> groupsById;
    /**
     * Null until a selection has been observed, and again after reset or when no audio selection
     * remains.
     */
    private AudioTrack currentTrack;

    // true until the first selection change has been observed
    private boolean initialSelection = true;

    /**
     * Clearing state on unload means the next source's tracks are numbered from "0" and its first
     * selection is again reported silently.
     */
    private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event) {
            reset();
        }
    };

    private TrackChangeListener tracksChangedListener = new TrackChangeListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Order matters: new groups must be registered first, because updateSelectedTrack
            // finds the track through findTrackForGroup, which only sees registered groups.
            updateAvailableTracks(trackSelections);
            updateSelectedTrack(trackSelections);
        }
    };

    public AudioTrackManager(ScopedServices services, PlaybackEngine trackInfoProvider, DefaultTrackSelector trackSelector, TrackSelection.Factory selectionFactory) {
        super(AudioTrackControl.class, services);

        this.trackInfoProvider = trackInfoProvider;
        this.trackSelector = trackSelector;
        this.selectionFactory = selectionFactory;

        // instantiate data structures
        tracksById = new HashMap<>();
        groupsById = new HashMap<>();
    }

    @Override
    public void start() {
        super.start();

        // Listeners are attached before reset, so a callback that arrives after start works on
        // freshly cleared state.
        trackInfoProvider.addPlayerListener(tracksChangedListener);
        getEventEmitter().addListener(sourceUnloadedListener);
        reset();
    }

    @Override
    public void stop() {
        super.stop();

        trackInfoProvider.removePlayerListener(tracksChangedListener);
        getEventEmitter().removeListener(sourceUnloadedListener);
        // Reset runs after the listeners are removed, so no callback can fill the maps again. No
        // removal or change events are dispatched for the cleared tracks.
        reset();
    }

    private void reset() {
        currentTrack = null;
        tracksById.clear();
        groupsById.clear();
        trackCounter = 0;
        initialSelection = true;
    }

    @Override
    public AudioTrack[] getAudioTracks() {
        // tracksById is assigned in the constructor and never set to null here, so the first
        // branch is the one taken. The array order follows HashMap iteration, not id order.
        if (tracksById != null)
            return tracksById.values().toArray(new AudioTrack[tracksById.size()]);
        else
            return new AudioTrack[0];
    }

    @Override
    public AudioTrack getSelectedAudioTrack() {
        return currentTrack;
    }

    /**
     * Returns silently when the id is unknown, already selected, there is no mapped track info, or
     * the group is no longer in the renderer. currentTrack is not updated here; it changes when
     * the resulting selection comes back through tracksChangedListener.
     */
    @Override
    public void selectAudioTrack(String id) {
        // ensuring our internal state knows about the specified audio track
        AudioTrack track = tracksById.get(id);
        TrackGroup group = groupsById.get(id);
        if (track == null || group == null)
            return;

        // change the track only if strictly necessary
        if (currentTrack != null && track.getId().equals(currentTrack.getId()))
            return;

        // find the index of the audio renderer
        int rendererIndex = findRendererIndex(C.TRACK_TYPE_AUDIO);

        // the selection override needs the current mapped track info,
        // which may not be available yet; in that case nothing is applied
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null)
            return;

        // retrieve group for audio tracks in current renderer
        TrackGroupArray newAudioGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        // The override refers to a group by its index in the current renderer's array, so the
        // stored group is located again by equals instead of reusing a position from when it was
        // registered.
        int groupIndex = indexOfGroup(group, newAudioGroups);
        if (groupIndex < 0)
            return;

        // apply the selection override for the audio renderer
        int[] trackIndices = PlayerUtils.identityIndices(group.length);
        DefaultTrackSelector.ParametersBuilder newParameters =
                trackSelector.buildUponParameters();
        newParameters.setSelectionOverride(
                rendererIndex,
                newAudioGroups,
                new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndices));

        // The current audio quality is remembered before setParameters, so this happens before any
        // reselection the new parameters trigger.
        AudioQualityControl qualityControl = getAudioQualityControl();
        if (qualityControl != null)
            qualityControl.rememberCurrentQuality();

        trackSelector.setParameters(newParameters);
    }

    /**
     * Linear scan by equals. It returns the first matching position, or -1 when the group is
     * absent, which makes selectAudioTrack return without applying anything.
     */
    private int indexOfGroup(TrackGroup group, TrackGroupArray groups) {
        for (int i = 0; i < groups.length; i++) {
            TrackGroup candidate = groups.get(i);
            if (!candidate.equals(group))
                continue;

            return i;
        }

        return -1;
    }

    /**
     * Does nothing when there is no mapped track info yet or the renderer has no groups array, so
     * tracks appear only after the selector has mapped the source.
     */
    private void updateAvailableTracks(TrackSelectionArray trackSelections) {
        int rendererIndex = findRendererIndex(C.TRACK_TYPE_AUDIO);

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null)
            return;

        TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);
        if (groups == null)
            return;

        // remove stale track groups that no longer exist in this renderer
        removeTracks(findStaleGroupIds(groups));

        // create all tracks groups that are not yet represented
        boolean checkSelectedTrack = initialSelection;
        // checkSelectedTrack starts as initialSelection, so the default flag is only assigned
        // before the first selection change, and at most one group gets it. Example: new groups A,
        // B and C with B selected: A gets false, B gets true and turns checking off, and C is not
        // compared.
        for (int i = 0; i < groups.length; i++) {
            TrackGroup trackGroup = groups.get(i);
            // Empty groups are skipped. Groups already registered are skipped by equality, so
            // repeated callbacks do not duplicate tracks or added events.
            if (trackGroup.length == 0 || groupsById.containsValue(trackGroup))
                continue;

            // mark the group of the initial selection as the default track
            boolean selected = false;
            if (checkSelectedTrack) {
                TrackGroup selectedGroup = findAudioGroup(trackSelections);
                selected = (selectedGroup != null && trackGroup.equals(selectedGroup));
                checkSelectedTrack = !selected;
            }

            AudioTrack track = createTrack(trackGroup, selected);
            registerTrack(track, trackGroup);

            // notify the creation of a new audio track
            getEventEmitter().dispatch(
                    OnAudioAddedListener.class,
                    new AudioAddedEvent(track, getCurrentTime()));
        }
    }

    /**
     * Compares by reference. If the selected group has no registered track, selectedTrack is null
     * and a previously set currentTrack is replaced by null with a change notification.
     */
    private void updateSelectedTrack(TrackSelectionArray trackSelections) {
        TrackGroup selectedGroup = findAudioGroup(trackSelections);
        if (selectedGroup == null) {
            // in case no audio selection is made
            // make sure to reset our internal tracking properly, and notify accordingly

            if (currentTrack != null) {
                AudioTrack oldTrack = currentTrack;
                currentTrack = null;
                notifySelectionChanged(oldTrack, null);
            }
        }
        else {
            AudioTrack selectedTrack = findTrackForGroup(selectedGroup);
            if (currentTrack != selectedTrack) {
                AudioTrack oldTrack = currentTrack;
                currentTrack = selectedTrack;
                notifySelectionChanged(oldTrack, selectedTrack);
            }
        }
    }

    /**
     * The first call only clears initialSelection, so the selection made when tracks first appear
     * after a reset produces no AudioChangedEvent; every later change is dispatched.
     */
    private void notifySelectionChanged(AudioTrack oldTrack, AudioTrack newTrack) {
        if (!initialSelection) {
            // do not report the initial selection of audio track
            getEventEmitter().dispatch(
                    OnAudioChangedListener.class,
                    new AudioChangedEvent(oldTrack, newTrack));
        }

        initialSelection = false;
    }

    /**
     * An id with no entry in tracksById produces no removal event, but its group entry is still
     * removed.
     */
    private void removeTracks(List<String> ids) {
        for (String id : ids) {
            AudioTrack track = tracksById.remove(id);
            groupsById.remove(id);

            // notify removal of the track
            if (track != null) {
                getEventEmitter().dispatch(
                        OnAudioRemovedListener.class,
                        new AudioRemovedEvent(track, getCurrentTime()));
            }
        }
    }

    /**
     * Ids are collected into a separate list before removal, because removing from groupsById
     * while iterating its entrySet would throw ConcurrentModificationException.
     */
    private List<String> findStaleGroupIds(TrackGroupArray availableGroups) {
        // gather the list of IDs for tracks whose groups are no longer available

        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, TrackGroup> entry : groupsById.entrySet())
            if (!containsGroup(entry.getValue(), availableGroups))
                ids.add(entry.getKey());

        return ids;
    }

    private boolean containsGroup(TrackGroup trackGroup, TrackGroupArray availableGroups) {
        for (int i = 0; i < availableGroups.length; i++) {
            if (availableGroups.get(i).equals(trackGroup)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Entries may be null and are skipped. The first selection whose selected format has an audio
     * MIME type wins, and null means that no audio is currently selected.
     */
    private TrackGroup findAudioGroup(TrackSelectionArray trackSelections) {
        // returns the track group of the first selection whose selected format is audio

        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            if (selection == null)
                continue;

            Format format = selection.getSelectedFormat();
            if (format != null && isAudioMimeType(format.sampleMimeType)) {
                return selection.getTrackGroup();
            }
        }

        return null;
    }

    /**
     * Substring test, so any MIME type containing "audio", such as "audio/mp4a-latm", counts as
     * audio; a null type does not.
     */
    private boolean isAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.contains("audio");
    }

    private void registerTrack(AudioTrack track, TrackGroup group) {
        tracksById.put(track.getId(), track);
        groupsById.put(track.getId(), group);
    }

    /**
     * Example: a non-HLS source, language "en" and trackCounter 3 give AudioTrack("", "en", "3",
     * selected, "en"), and the counter becomes 4. For HLS the label is the first non-null format
     * id, which may be null.
     */
    private AudioTrack createTrack(TrackGroup group, boolean selected) {
        // the track id is a sequential number; the initial label is the
        // group id for HLS and the language otherwise

        // use group language information when available, otherwise use a placeholder
        String language = findGroupLanguage(group);
        if (language == null)
            language = "unknown";

        String groupId;
        switch (getSourceType()) {
            case HLS:
                groupId = findGroupId(group);
                break;

            default:
                groupId = language;
                break;
        }

        // create the actual track, with an empty URL
        AudioTrack track = new AudioTrack("", groupId, String.valueOf(trackCounter++), selected, language);

        // apply the configured audio labeler, if any
        String label = labelTrack(track);
        // The track is rebuilt only when the labeler produced a different label, keeping its URL,
        // id, default flag and language.
        if (!PlayerUtils.equalsNullSafe(label, groupId))
            track = new AudioTrack(track.getUrl(), label, track.getId(), track.getDefault(), track.getLanguage());

        return track;
    }

    /**
     * Falls back to the track's current label at each missing step: no source item, no labeling
     * configuration, no audio labeler, or a null result from the labeler.
     */
    private String labelTrack(AudioTrack track) {
        SourceItem sourceItem = getSourceProvider().getPlayerConfiguration().getSourceItem();
        if (sourceItem == null)
            return track.getLabel();

        LabelingConfiguration labeling = sourceItem.getLabelingConfiguration();
        if (labeling == null)
            return track.getLabel();

        if (labeling.getAudioLabeler() == null)
            return track.getLabel();

        String label = labeling.getAudioLabeler().getAudioLabel(track);
        return (label != null) ? label : track.getLabel();
    }

    /**
     * Returns the id of the first format that has one, checking formats in group order.
     */
    private String findGroupId(TrackGroup group) {
        String groupId = null;
        for (int i = 0; i < group.length; i++) {
            groupId = group.getFormat(i).id;
            if (groupId != null)
                break;
        }

        // could be null in case no format has an id
        return groupId;
    }

    private MediaSourceType getSourceType() {
        return getSourceProvider().getPlayerConfiguration().getSourceItem().getType();
    }

    private AudioTrack findTrackForGroup(TrackGroup group) {
        for (Map.Entry<String, TrackGroup> entry : groupsById.entrySet()) {
            if (entry.getValue().equals(group)) {
                return tracksById.get(entry.getKey());
            }
        }

        return null;
    }

    /**
     * Only formats that carry both an id and a language count; the first such format decides the
     * language, otherwise null.
     */
    private String findGroupLanguage(TrackGroup trackGroup) {
        if (trackGroup == null)
            return null;

        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            if (format.id != null && format.language != null) {
                return format.language;
            }
        }

        return null;
    }

    /**
     * Returns the first renderer of the requested type, or -1 when no renderer matches.
     */
    private int findRendererIndex(int type) {
        for (int i = 0; i < trackInfoProvider.getRendererCount(); i++)
            if (trackInfoProvider.getRendererType(i) == type)
                return i;

        return -1;
    }

    /**
     * Supplies the playback time stored in the added and removed events.
     */
    private double getCurrentTime() {
        return getPlaybackTimeProvider().getCurrentTime();
    }

    /**
     * Each service accessor looks the service up in scopedServices on every call instead of
     * caching it.
     */
    private EventDispatcher getEventEmitter() {
        return scopedServices.getService(EventDispatcher.class);
    }

    private PlayerSettings getSourceProvider() {
        return scopedServices.getService(PlayerSettings.class);
    }

    private PlaybackTimeProvider getPlaybackTimeProvider() {
        return scopedServices.getService(PlaybackTimeProvider.class);
    }

    private AudioQualityControl getAudioQualityControl() {
        return scopedServices.getService(AudioQualityControl.class);
    }
}
