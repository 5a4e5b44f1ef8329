package com.bitmovin.player.api.event.data;

/**
 * Dispatched when a cast device becomes available.
 */
public class CastAvailableEvent extends BitmovinPlayerEvent {
}
