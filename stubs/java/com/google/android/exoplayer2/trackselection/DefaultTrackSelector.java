// Stand-in for ExoPlayer 2.8: chooses tracks per renderer from Parameters (disabled renderers,
// selection overrides per renderer and track groups, viewport size). Without an override it plays
// the first group of a video or audio renderer (all its tracks through the adaptive factory when
// one is given, else its highest bitrate track), the first metadata track, and no text.
package com.google.android.exoplayer2.trackselection;

import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTrackSelector extends MappingTrackSelector {

    /** The tracks of one group to play instead of the default choice. */
    public static final class SelectionOverride {

        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = Arrays.copyOf(tracks, tracks.length);
            Arrays.sort(this.tracks);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SelectionOverride)) {
                return false;
            }
            SelectionOverride other = (SelectionOverride) obj;
            return groupIndex == other.groupIndex && Arrays.equals(tracks, other.tracks);
        }

        @Override
        public int hashCode() {
            return 31 * groupIndex + Arrays.hashCode(tracks);
        }
    }

    /** Immutable selection parameters. */
    public static final class Parameters {

        public static final Parameters DEFAULT = new Parameters(new SparseArray<>(), new SparseBooleanArray(),
                Integer.MAX_VALUE, Integer.MAX_VALUE, true);

        private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        private final SparseBooleanArray rendererDisabledFlags;
        public final int viewportWidth;
        public final int viewportHeight;
        public final boolean viewportOrientationMayChange;

        Parameters(SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides,
                   SparseBooleanArray rendererDisabledFlags, int viewportWidth, int viewportHeight,
                   boolean viewportOrientationMayChange) {
            this.selectionOverrides = selectionOverrides;
            this.rendererDisabledFlags = rendererDisabledFlags;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.viewportOrientationMayChange = viewportOrientationMayChange;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return rendererDisabledFlags.get(rendererIndex);
        }

        @Nullable
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides != null ? overrides.get(groups) : null;
        }

        public boolean hasSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides != null && overrides.containsKey(groups);
        }
    }

    /** Builds Parameters; each setter returns the builder. */
    public static final class ParametersBuilder {

        private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        private final SparseBooleanArray rendererDisabledFlags;
        private int viewportWidth;
        private int viewportHeight;
        private boolean viewportOrientationMayChange;

        public ParametersBuilder() {
            this(Parameters.DEFAULT);
        }

        private ParametersBuilder(Parameters initialValues) {
            selectionOverrides = new SparseArray<>();
            for (int i = 0; i < initialValues.selectionOverrides.size(); i++) {
                selectionOverrides.put(initialValues.selectionOverrides.keyAt(i),
                        new HashMap<>(initialValues.selectionOverrides.valueAt(i)));
            }
            rendererDisabledFlags = initialValues.rendererDisabledFlags.clone();
            viewportWidth = initialValues.viewportWidth;
            viewportHeight = initialValues.viewportHeight;
            viewportOrientationMayChange = initialValues.viewportOrientationMayChange;
        }

        public ParametersBuilder setViewportSize(int viewportWidth, int viewportHeight,
                                                 boolean viewportOrientationMayChange) {
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.viewportOrientationMayChange = viewportOrientationMayChange;
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                rendererDisabledFlags.put(rendererIndex, true);
            } else {
                rendererDisabledFlags.delete(rendererIndex);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                                      SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides != null) {
                overrides.remove(groups);
                if (overrides.isEmpty()) {
                    selectionOverrides.remove(rendererIndex);
                }
            }
            return this;
        }

        public Parameters build() {
            return new Parameters(selectionOverrides, rendererDisabledFlags, viewportWidth, viewportHeight,
                    viewportOrientationMayChange);
        }
    }

    @Nullable
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private volatile Parameters parameters = Parameters.DEFAULT;

    public DefaultTrackSelector() {
        this(null);
    }

    public DefaultTrackSelector(@Nullable TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(Parameters parameters) {
        // This stub invalidates on every call, while ExoPlayer invalidates only when the new
        // parameters differ from the current ones.
        this.parameters = parameters;
        invalidate();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    @Override
    protected TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo) {
        Parameters params = parameters;
        TrackSelection[] selections = new TrackSelection[mappedTrackInfo.getRendererCount()];
        for (int i = 0; i < selections.length; i++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            if (params.getRendererDisabled(i) || groups.length == 0) {
                continue;
            }
            SelectionOverride override = params.getSelectionOverride(i, groups);
            if (override != null) {
                selections[i] = createSelection(groups.get(override.groupIndex), override.tracks);
            } else {
                // Only the first group is considered here, and the renderer's format support is
                // not checked, while ExoPlayer weighs every group and leaves out tracks the
                // renderer cannot play.
                selections[i] = selectDefault(mappedTrackInfo.getRendererType(i), groups.get(0), params);
            }
        }
        return selections;
    }

    @Nullable
    private TrackSelection selectDefault(int trackType, TrackGroup group, Parameters params) {
        if (trackType == C.TRACK_TYPE_METADATA) {
            // This stub always fixes track 0 of the first group, while ExoPlayer chooses a
            // metadata track across all groups by format support and the default flag.
            return new FixedTrackSelection(group, 0);
        } else if (trackType != C.TRACK_TYPE_VIDEO && trackType != C.TRACK_TYPE_AUDIO) {
            // ExoPlayer chooses a text track by preferred language and by the default and forced
            // flags, where this stub gives none.
            return null;
        }
        List<Integer> tracks = new ArrayList<>();
        for (int i = 0; i < group.length; i++) {
            if (trackType != C.TRACK_TYPE_VIDEO || fitsViewport(group.getFormat(i), params)) {
                tracks.add(i);
            }
        }
        if (tracks.isEmpty()) {
            for (int i = 0; i < group.length; i++) {
                tracks.add(i);
            }
        }
        if (adaptiveTrackSelectionFactory == null) {
            int best = tracks.get(0);
            for (int track : tracks) {
                if (group.getFormat(track).bitrate > group.getFormat(best).bitrate) {
                    best = track;
                }
            }
            tracks.clear();
            tracks.add(best);
        }
        int[] indices = new int[tracks.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = tracks.get(i);
        }
        return createSelection(group, indices);
    }

    private TrackSelection createSelection(TrackGroup group, int[] tracks) {
        if (tracks.length == 1 || adaptiveTrackSelectionFactory == null) {
            return new FixedTrackSelection(group, tracks[0]);
        }
        return adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
    }

    private static boolean fitsViewport(Format format, Parameters params) {
        if (format.width == Format.NO_VALUE || format.height == Format.NO_VALUE) {
            return true;
        }
        boolean fits = format.width <= params.viewportWidth && format.height <= params.viewportHeight;
        boolean fitsRotated = format.width <= params.viewportHeight && format.height <= params.viewportWidth;
        // Only tracks no larger than the viewport, or its rotation, pass here, while ExoPlayer
        // also keeps the smallest size that just fills the viewport, so a slightly larger track
        // can stay.
        return fits || (params.viewportOrientationMayChange && fitsRotated);
    }
}
