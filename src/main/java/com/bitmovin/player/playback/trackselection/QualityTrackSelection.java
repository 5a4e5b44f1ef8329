package com.bitmovin.player.playback.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;

/**
 * A selection of one track of a group whose choice a {@link TrackIndexMapper} may replace by
 * another track of the same group.
 */
public class QualityTrackSelection extends BaseTrackSelection {

    /**
     * Picks the track to play instead of the one chosen.
     */
    public interface TrackIndexMapper {
        /**
         * @return the index in the group of the track to play, or -1 to keep trackIndex
         */
        int mapTrackIndex(TrackGroup group, int trackGroupIndex, int trackIndex);
    }

    private final int trackGroupIndex;
    private final TrackIndexMapper mapper;

    /**
     * track is the index within group. trackGroupIndex is passed to the mapper unchanged.
     */
    public QualityTrackSelection(TrackGroup group, int track, int trackGroupIndex, TrackIndexMapper mapper) {
        super(group, track);
        this.trackGroupIndex = trackGroupIndex;
        this.mapper = mapper;
    }

    /**
     * The mapper is asked on every call, so it can switch the track without a new selection. Any
     * negative result keeps the track given at construction.
     */
    @Override
    public int getSelectedIndexInTrackGroup() {
        int mapped = mapper.mapTrackIndex(group, trackGroupIndex, tracks[0]);
        return mapped >= 0 ? mapped : tracks[0];
    }
}
