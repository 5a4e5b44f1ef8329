package com.bitmovin.player.api.event.data;

/**
 * Dispatched when playback on the cast device is playing.
 */
public class CastPlayingEvent extends BitmovinPlayerEvent {
}
