package com.bitmovin.player.services.subtitles;

import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.services.Service;

/**
 * Lists, adds, removes and selects the subtitle tracks of the current source.
 */
public interface SubtitleSelector extends Service {
    /**
     * The entry that stands for "no subtitles"; selecting its id switches subtitles off.
     */
    SubtitleTrack NO_SUBTITLE = new SubtitleTrack(null, null, "off", "off", false, null);

    SubtitleTrack[] getTracks();

    void addSubtitle(SubtitleTrack subtitleTrack);

    void removeSubtitle(String subtitleId);

    /**
     * Takes a track's id rather than the track, so NO_SUBTITLE is selected like any other entry.
     */
    void setSubtitle(String subtitleId);

    SubtitleTrack getCurrentTrack();
}
