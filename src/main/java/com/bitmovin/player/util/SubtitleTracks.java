/*
 * Looks up the subtitle tracks of a source item: embedded tracks, meaning those without a URL, and
 * a single track by id. Both methods treat a null source item as one with no tracks.
 */
package com.bitmovin.player.util;

import android.support.annotation.NonNull;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.SubtitleTrack;

import java.util.ArrayList;
import java.util.List;

public class SubtitleTracks {
    @NonNull
    public static List<SubtitleTrack> getEmbeddedSubtitles(SourceItem sourceItem) {
        // Always returns a new list, never null, and keeps the source's order.
        List<SubtitleTrack> result = new ArrayList<>();
        if (sourceItem == null) return result;
        List<SubtitleTrack> subtitleTracks = sourceItem.getSubtitleTracks();
        for (SubtitleTrack track : subtitleTracks) {
            // A null or empty URL both mark a track as embedded.
            boolean noUrl = track.getUrl() == null || track.getUrl().isEmpty();
            if (noUrl) {
                result.add(track);
            }
        }
        return result;
    }

    public static SubtitleTrack findSubtitleById(SourceItem sourceItem, @NonNull String id) {
        if (sourceItem == null) return null;
        List<SubtitleTrack> subtitleTracks = sourceItem.getSubtitleTracks();
        for (SubtitleTrack subtitleTrack : subtitleTracks) {
            // Returns the first track whose id matches, or null if none match.
            boolean idsEqual = PlayerUtils.equalsNullSafe(subtitleTrack.getId(), id);
            if (idsEqual) return subtitleTrack;
        }
        return null;
    }
}
