package com.bitmovin.player.api.event.data;

/**
 * Dispatched when the playback time reported by the cast device changes.
 */
public class CastTimeUpdatedEvent extends BitmovinPlayerEvent {
}
