/*
 * Carries the Cue a cue-exit notification is about, set once.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.track.Cue;

public class CueExitEvent extends BitmovinPlayerEvent {
    private Cue cue;

    public CueExitEvent(Cue cue) {
        this.cue = cue;
    }

    public Cue getCue() {
        return cue;
    }
}
