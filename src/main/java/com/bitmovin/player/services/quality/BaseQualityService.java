/*
 * Tracks the qualities available for one ExoPlayer track type and lets subclasses switch between
 * them. Track changes from the PlaybackEngine pick the first selection with a supported MIME type
 * and rebuild the quality list from its group, with labels resolved against the source
 * configuration. Media-source and analytics callbacks follow the format being loaded (downstream)
 * and the format fed to the decoder (input), map format ids to qualities and report old/new pairs
 * to abstract hooks. selectQuality writes selection overrides into the DefaultTrackSelector and
 * reports the change through onQualityChanged. start, stop and source unloads all reset this state
 * to the default quality.
 */
package com.bitmovin.player.services.quality;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.bitmovin.player.playback.trackselection.QualityTrackSelection;
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.util.PlayerUtils;
import com.bitmovin.player.util.TrackLabels;
import com.bitmovin.player.config.quality.Quality;
import com.bitmovin.player.playback.analytics.AnalyticsEventListener;
import com.bitmovin.player.playback.PlaybackEngine;
import com.bitmovin.player.playback.TrackChangeListener;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.Service;
import com.bitmovin.player.services.events.EventDispatcher;
import com.bitmovin.player.services.settings.PlayerSettings;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.Validate;

public abstract class BaseQualityService<E extends Quality> extends ScopedService implements QualityService {
    /**
     * Starts as defaultQuality and returns to it on reset and on an "auto" selection; it is never
     * assigned null in this class.
     */
    @NonNull
    protected E currentQuality;
    /**
     * The quality held while selection is automatic.
     */
    private final E defaultQuality;

    protected TrackSelection.Factory selectionFactory;
    /**
     * Used both to register listeners and to find the renderer index for trackType.
     */
    protected PlaybackEngine rendererInfo;
    protected DefaultTrackSelector trackSelector;
    /**
     * Qualities are matched to ExoPlayer formats by comparing quality ids with Format.id.
     * updateQualities replaces this list with a new one, and reset clears it.
     */
    protected List<E> qualities;

    /**
     * Group of the last supported selection, kept so an unchanged group does not trigger a
     * rebuild.
     */
    protected TrackGroup trackGroup;
    /**
     * Last formats reported downstream and at the decoder input; they are used to detect changes
     * and to look up the previous quality.
     */
    protected Format downstreamFormat;
    protected Format inputFormat;

    /**
     * Filters load and decoder events to one track type and locates the matching renderer.
     */
    private final int trackType;


    private OnConfigurationUpdatedListener configurationListener = new OnConfigurationUpdatedListener() {
        @Override
        public void onConfigurationUpdated(ConfigurationUpdatedEvent event) {
            onConfigurationChanged();
        }
    };

    private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {
        @Override
        public void onSourceUnloaded(SourceUnloadedEvent event) {
            reset();
        }
    };

    /**
     * Returns -1 when no remapping applies. Otherwise it returns the index, within the same group,
     * of the format whose id equals mapLabel(format.id). For example, if mapLabel turns "v1" into
     * "v3" and "v3" sits at index 2, the result is 2; if mapLabel returns null or "v1", the result
     * is -1. Formats that are not in the quality list are never remapped.
     */
    protected QualityTrackSelection.TrackIndexMapper trackSelectionOverride = new QualityTrackSelection.TrackIndexMapper() {
        @Override
        public int mapTrackIndex(TrackGroup group, int trackGroupIndex, int trackIndex) {
            if (!isSelectionEnabled()) {
                return -1;
            }

            Format format = group.getFormat(trackIndex);
            E quality = findQuality(format.id);
            if (quality == null) {
                return -1;
            }

            String mappedLabel = mapLabel(format.id);
            if (mappedLabel == null || mappedLabel.equals(format.id)) {
                return -1;
            }

            return indexOfFormat(group, mappedLabel);
        }
    };

    /**
     * Only downstream format changes are used; the other callbacks do nothing.
     */
    private MediaSourceEventListener mediaSourceListener = new MediaSourceEventListener() {
        @Override
        public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            // pass
        }

        @Override
        public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            // pass
        }

        @Override
        public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // pass
        }

        @Override
        public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // pass
        }

        @Override
        public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // pass
        }

        @Override
        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // pass
        }

        @Override
        public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            // pass
        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            // pass
        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            // Load events for other track types, such as audio in a video service, are ignored.
            if (mediaLoadData.trackType != trackType) {
                return;
            }

            updateDownstreamFormat(mediaLoadData.trackFormat);
        }
    };

    private TrackChangeListener tracksListener = new TrackChangeListener() {
        @Override
        public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
            TrackSelection selectedTracks = findSelectedTrack(selections);
            TrackGroup group = selectedTracks != null ? selectedTracks.getTrackGroup() : null;
            // An unchanged group, compared null-safely, keeps the existing qualities and their
            // ids. A group that becomes null leads updateQualities to empty the list.
            if (PlayerUtils.equalsNullSafe(trackGroup, group)) {
                return;
            }

            trackGroup = group;
            updateQualities(trackGroup);
        }
    };

    private AnalyticsEventListener analyticsListener = new AnalyticsEventListener() {
        @Override
        public void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int trackType, Format format) {
            // The parameter shadows the field, so the outer instance is named explicitly.
            if (trackType != BaseQualityService.this.trackType) {
                return;
            }

            onInputFormatChanged(format);
        }
    };

    /**
     * @param trackType The track type this class is responsible for.
     */
    public <T extends Service> BaseQualityService(@NonNull Class<T> serviceInterface, int trackType, @NonNull E defaultQuality, @NonNull ScopedServices scopedServices, @NonNull PlaybackEngine renderers, @NonNull DefaultTrackSelector trackSelector, @NonNull TrackSelection.Factory selectionFactory) {
        super(serviceInterface, scopedServices);
        Validate.notNull(defaultQuality);
        Validate.notNull(scopedServices);
        Validate.notNull(renderers);
        Validate.notNull(trackSelector);
        Validate.notNull(selectionFactory);

        this.defaultQuality = defaultQuality;
        this.rendererInfo = renderers;
        this.trackSelector = trackSelector;
        this.selectionFactory = selectionFactory;
        this.qualities = new ArrayList<>();
        this.trackType = trackType;

        // Both calls run during construction, so a subclass override of onConfigurationChanged
        // runs before the subclass's own fields are initialised.
        reset();
        onConfigurationChanged();
    }

    @Override
    public void start() {
        super.start();
        rendererInfo.addPlayerListener(tracksListener);
        rendererInfo.addMediaSourceListener(mediaSourceListener);
        rendererInfo.addAnalyticsListener(analyticsListener);

        getEventBus().addListener(sourceUnloadedListener);
        getEventBus().addListener(configurationListener);

        // Clears any formats, group or quality left over from before the listeners were attached.
        reset();
    }

    @Override
    public void stop() {
        rendererInfo.removePlayerListener(tracksListener);
        rendererInfo.removeMediaSourceListener(mediaSourceListener);
        rendererInfo.removeAnalyticsListener(analyticsListener);

        getEventBus().removeListener(sourceUnloadedListener);
        getEventBus().removeListener(configurationListener);

        // reset assigns currentQuality directly, so stopping never fires onQualityChanged.
        reset();
        super.stop();
    }

    /**
     * Called at construction and on every configuration update; it does nothing by default.
     */
    protected void onConfigurationChanged() {
        // pass
    }

    protected abstract boolean isSelectionEnabled();

    protected void reset() {
        downstreamFormat = null;
        inputFormat = null;
        trackGroup = null;
        currentQuality = defaultQuality;
        qualities.clear();
    }

    protected void selectQuality(String qualityId) {
        if (qualityId == null) {
            return;
        }

        int rendererIndex = indexOfRenderer(rendererInfo, trackType);
        // Null until the track selector has mapped tracks, in which case the request is dropped.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            return;
        }

        TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        // "auto" is matched case-insensitively and replaces a specific selection with automatic
        // selection.
        if (qualityId.equalsIgnoreCase("auto")) {
            DefaultTrackSelector.Parameters selectionParams = trackSelector.getParameters();
            DefaultTrackSelector.ParametersBuilder builder = selectionParams.buildUpon();
            // The override currently stored for this renderer and group set is passed through
            // PlayerUtils.validateOverride, and is applied to the builder only when that yields
            // non-null.
            DefaultTrackSelector.SelectionOverride selectionOverride = selectionParams.getSelectionOverride(rendererIndex, groups);

            selectionOverride = PlayerUtils.validateOverride(selectionOverride, groups);
            if (selectionOverride != null) {
                builder = PlayerUtils.applySelectionOverride(builder, groups, rendererIndex, selectionOverride);
            }
            trackSelector.setParameters(builder);
            // onQualityChanged fires only if the current quality was not already the default.
            setCurrentQuality(defaultQuality);
            return;
        }

        E quality = findQuality(qualityId);
        if (quality == null) {
            return;
        }

        // Selecting the quality that is already current is a no-op.
        if (currentQuality != null && quality.getId().equals(currentQuality.getId())) {
            return;
        }

        // Pair of (group index, track index) for the first format in this renderer's groups whose
        // id equals qualityId.
        Pair<Integer, Integer> override = findTrackOverride(groups, qualityId);
        if (override == null) {
            return;
        }

        DefaultTrackSelector.ParametersBuilder parameterBuilder = trackSelector.buildUponParameters();
        // Pins the renderer to that single track in that group.
        parameterBuilder.setSelectionOverride(rendererIndex, groups, new DefaultTrackSelector.SelectionOverride(override.first, override.second));
        trackSelector.setParameters(parameterBuilder);
        setCurrentQuality(quality);
    }

    /**
     * One quality per format, in group order; a null group produces an empty list.
     */
    protected void updateQualities(TrackGroup group) {
        List<E> items = new ArrayList<>();
        if (group == null) {
            qualities = items;
            return;
        }

        for (int i = 0; i < group.length; i++) {
            items.add(toQuality(group.getFormat(i)));
        }

        qualities = items;
    }

    private void updateDownstreamFormat(Format format) {
        if (PlayerUtils.equalsNullSafe(format, downstreamFormat)) {
            return;
        }

        E newQuality = format == null ? null : findQuality(format.id);
        // The old quality is looked up in the current list before the format is overwritten. If
        // the list has been rebuilt since, it may come back null.
        E oldQuality = downstreamFormat != null ? findQuality(downstreamFormat.id) : null;
        downstreamFormat = format;

        onDownstreamQualityChanged(oldQuality, newQuality);
    }

    protected void onInputFormatChanged(Format format) {
        if (PlayerUtils.equalsNullSafe(format, inputFormat)) {
            return;
        }

        // Works like updateDownstreamFormat but for the decoder input; a format id with no
        // matching quality is reported as null.
        E newQuality = format == null ? null : findQuality(format.id);
        E oldQuality = inputFormat != null ? findQuality(inputFormat.id) : null;
        inputFormat = format;

        onInputQualityChanged(oldQuality, newQuality);
    }

    /**
     * Builds the quality and relabels it only when the resolved label differs. For example, a
     * quality created as "720p" whose configured label resolves to "HD" goes through
     * createLabeledQuality, while a matching label keeps the original object.
     */
    protected E toQuality(Format format) {
        E quality = createQuality(format);
        String label = TrackLabels.resolveLabel(getSourceService().getPlayerConfiguration().getSourceItem(), quality);

        if (!PlayerUtils.equalsNullSafe(label, quality.getLabel())) {
            quality = createLabeledQuality(quality, label);
        }

        return quality;
    }

    /**
     * Returns the first non-null selection whose selected format has a MIME type this subclass
     * supports, or null if there is none.
     */
    private TrackSelection findSelectedTrack(TrackSelectionArray selections) {
        for (int i = 0; i < selections.length; i++) {
            TrackSelection selection = selections.get(i);

            if (selection == null) {
                continue;
            }

            Format selectedFormat = selection.getSelectedFormat();
            if (selectedFormat == null) {
                continue;
            }

            if (isSupportedMimeType(selectedFormat.sampleMimeType)) {
                return selection;
            }
        }

        return null;
    }

    private void setCurrentQuality(E newQuality) {
        // No callback fires when the quality is unchanged, compared null-safely.
        if (PlayerUtils.equalsNullSafe(currentQuality, newQuality)) {
            return;
        }

        E oldQuality = currentQuality;
        currentQuality = newQuality;
        onQualityChanged(oldQuality, currentQuality);
    }

    /**
     * Returns a fresh random UUID string on each call.
     */
    protected static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Finds a quality with the given id and returns it. If none are found, it returns null.
     */
    protected E findQuality(String qualityId) {
        // Linear scan returning the first quality whose id matches.
        for (E quality : qualities) {
            if (quality.getId().equals(qualityId)) {
                return quality;
            }
        }

        return null;
    }

    protected static Pair<Integer, Integer> findTrackOverride(TrackGroupArray groups, String qualityId) {
        for (int i = 0; i < groups.length; i++) {
            TrackGroup group = groups.get(i);
            int trackIndex = indexOfFormat(group, qualityId);

            if (trackIndex >= 0) {
                return new Pair<>(i, trackIndex);
            }
        }

        return null;
    }

    protected static int indexOfFormat(TrackGroup group, String formatId) {
        for (int i = 0; i < group.length; i++) {
            Format current = group.getFormat(i);
            String id = current.id;

            // Formats without an id are skipped; -1 means no format matched.
            if (id != null && id.equals(formatId)) {
                return i;
            }
        }

        return -1;
    }

    protected static int indexOfRenderer(PlaybackEngine renderers, int rendererType) {
        for (int i = 0; i < renderers.getRendererCount(); i++) {
            // Returns the first renderer of the given type, or -1 if there is none.
            if (renderers.getRendererType(i) == rendererType) {
                return i;
            }
        }

        return -1;
    }

    protected EventDispatcher getEventBus() {
        return scopedServices.getService(EventDispatcher.class);
    }

    /**
     * The player configuration from these settings supplies the source item used for label
     * resolution in toQuality.
     */
    protected PlayerSettings getSourceService() {
        return scopedServices.getService(PlayerSettings.class);
    }

    /**
     * Subclass hooks: build a quality from a format, copy it with a new label, filter MIME types,
     * and optionally map a format id to another id for trackSelectionOverride.
     */
    protected abstract E createQuality(Format format);
    protected abstract E createLabeledQuality(E quality, String label);
    protected abstract boolean isSupportedMimeType(String mimeType);
    protected abstract @Nullable String mapLabel(String label);

    /**
     * Change callbacks receive null for a side whose format was null or had no matching quality.
     */
    protected abstract void onDownstreamQualityChanged(E oldQuality, E newQuality);
    protected abstract void onInputQualityChanged(E oldQuality, E newQuality);
    protected abstract void onQualityChanged(E oldQuality, E newQuality);
}
