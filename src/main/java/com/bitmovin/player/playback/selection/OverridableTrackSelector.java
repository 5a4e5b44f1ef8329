package com.bitmovin.player.playback.selection;

import com.bitmovin.player.playback.trackselection.QualityTrackSelection;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * A track selector whose own choice of track, made where no selection override is set, can be
 * replaced through a {@link QualityTrackSelection.TrackIndexMapper}.
 */
public class OverridableTrackSelector extends DefaultTrackSelector {

    private QualityTrackSelection.TrackIndexMapper trackSelectionOverride;

    /**
     * @param mapper the mapper, or null to play the selector's own choice
     */
    public void setTrackSelectionOverride(QualityTrackSelection.TrackIndexMapper mapper) {
        this.trackSelectionOverride = mapper;
        // Makes the selector run selectTracks again, so a new mapper, or its removal, takes effect
        // on the playing tracks.
        invalidate();
    }

    @Override
    protected TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo) {
        TrackSelection[] selections = super.selectTracks(mappedTrackInfo);
        // Read once, so every renderer in this pass uses the same mapper.
        QualityTrackSelection.TrackIndexMapper mapper = trackSelectionOverride;
        if (mapper == null) {
            return selections;
        }

        for (int i = 0; i < selections.length; i++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            // A renderer with no selection, or one whose groups carry a selection override, keeps
            // the parent's choice.
            if (selections[i] == null || getParameters().hasSelectionOverride(i, groups)) {
                continue;
            }

            // The group's position among the renderer's groups becomes the trackGroupIndex handed
            // to the mapper.
            selections[i] = new QualityTrackSelection(selections[i].getTrackGroup(),
                    selections[i].getSelectedIndexInTrackGroup(), groups.indexOf(selections[i].getTrackGroup()), mapper);
        }
        return selections;
    }
}
