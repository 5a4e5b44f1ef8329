package com.bitmovin.player.playback;

import com.google.android.exoplayer2.Player;

/**
 * A player listener that ignores every event; the services override the track, timeline and
 * state changes they follow.
 */
public abstract class TrackChangeListener extends Player.DefaultEventListener {
}
