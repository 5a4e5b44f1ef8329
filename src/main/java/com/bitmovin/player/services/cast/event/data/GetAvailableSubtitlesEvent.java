/*
 * Wraps the receiver's subtitle tracks in a player event; the array given to the constructor is
 * what listeners get back.
 */
package com.bitmovin.player.services.cast.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.config.track.SubtitleTrack;

/**
 * The cast receiver's answer to getAvailableSubtitles.
 */
public class GetAvailableSubtitlesEvent extends BitmovinPlayerEvent {
    private SubtitleTrack[] subtitleTracks;

    public GetAvailableSubtitlesEvent(SubtitleTrack[] subtitleTracks) {
        this.subtitleTracks = subtitleTracks;
    }

    /**
     * Hands out the stored array itself, not a copy, so changes made to it are seen by later
     * readers.
     */
    public SubtitleTrack[] getSubtitleTracks() {
        return subtitleTracks;
    }
}
