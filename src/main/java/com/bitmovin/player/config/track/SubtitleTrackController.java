package com.bitmovin.player.config.track;

/**
 * Receives the cues of a subtitle track as they become active and inactive.
 */
public interface SubtitleTrackController
{
    /**
     * Called when the cue becomes active; cueExit is called when it stops being active.
     */
    void cueEnter(Cue cue);

    void cueExit(Cue cue);
}
