/*
 * Pairs the subtitle track in use before a switch with the one after it, both set once by the
 * constructor and each read through its own getter.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.track.SubtitleTrack;

public class SubtitleChangedEvent extends BitmovinPlayerEvent {
    private SubtitleTrack oldSubtitleTrack;
    private SubtitleTrack newSubtitleTrack;

    /**
     * Argument order matters: the first track is stored as the old one, the second as the new one.
     */
    public SubtitleChangedEvent(SubtitleTrack oldSubtitleTrack, SubtitleTrack newSubtitleTrack) {
        this.oldSubtitleTrack = oldSubtitleTrack;
        this.newSubtitleTrack = newSubtitleTrack;
    }

    public SubtitleTrack getOldSubtitleTrack() {
        return oldSubtitleTrack;
    }

    public SubtitleTrack getNewSubtitleTrack() {
        return newSubtitleTrack;
    }
}
