package com.bitmovin.player.services.subtitles;

import com.bitmovin.player.config.track.Cue;
import com.bitmovin.player.config.track.SubtitleTrackController;

/**
 * A delegating SubtitleTrackController, which is assigned to each SubtitleTrack
 * in order to mediate the cueEnter and cueExit calls between components.
 */
public class DelegatingSubtitleTrackController implements SubtitleTrackController {
    /**
     * Null until the owning controller selects this track, and while null, cue calls are dropped.
     */
    private SubtitleTrackController target;

    @Override
    public void cueEnter(Cue cue) {
        if (target == null || cue == null) {
            return;
        }

        target.cueEnter(cue);
    }

    @Override
    public void cueExit(Cue cue) {
        if (target == null || cue == null) {
            return;
        }

        target.cueExit(cue);
    }

    public void setTarget(SubtitleTrackController target) {
        this.target = target;
    }
}
