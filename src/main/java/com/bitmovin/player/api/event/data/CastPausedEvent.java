package com.bitmovin.player.api.event.data;

/**
 * Dispatched when playback on the cast device has paused.
 */
public class CastPausedEvent extends BitmovinPlayerEvent {
}
