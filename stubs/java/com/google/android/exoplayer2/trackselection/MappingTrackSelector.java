// Stand-in for ExoPlayer 2.8: maps each track group to the first renderer of its track type, then
// lets the subclass choose within each renderer's groups.
package com.google.android.exoplayer2.trackselection;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector extends TrackSelector {

    /** The track groups mapped to each renderer. */
    public static final class MappedTrackInfo {

        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    @Nullable
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray trackGroups) {
        int[] rendererTrackTypes = new int[renderers.length];
        List<List<TrackGroup>> mapped = new ArrayList<>();
        for (int i = 0; i < renderers.length; i++) {
            rendererTrackTypes[i] = renderers[i].getTrackType();
            mapped.add(new ArrayList<>());
        }
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            // Groups go to the first renderer whose track type matches the MIME type of format 0,
            // and a group with an unknown type or no such renderer is dropped. ExoPlayer instead
            // asks each renderer which formats it supports, picks the best-supporting renderer and
            // keeps unplaced groups as unmapped track groups.
            int rendererIndex = indexOf(rendererTrackTypes, getTrackType(group.getFormat(0)));
            if (rendererIndex != C.INDEX_UNSET) {
                mapped.get(rendererIndex).add(group);
            }
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            rendererTrackGroups[i] = new TrackGroupArray(mapped.get(i).toArray(new TrackGroup[0]));
        }
        MappedTrackInfo info = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups);
        currentMappedTrackInfo = info;
        return new TrackSelectionArray(selectTracks(info));
    }

    /** Returns one selection per renderer of the mapped info (null where a renderer plays nothing). */
    protected abstract TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo);

    private static int getTrackType(Format format) {
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        return trackType != C.TRACK_TYPE_UNKNOWN ? trackType : MimeTypes.getTrackType(format.containerMimeType);
    }

    private static int indexOf(int[] trackTypes, int trackType) {
        for (int i = 0; i < trackTypes.length; i++) {
            if (trackType != C.TRACK_TYPE_UNKNOWN && trackTypes[i] == trackType) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }
}
