package com.bitmovin.player.api.event.data;

/**
 * Dispatched when a cast session has started.
 */
public class CastStartedEvent extends BitmovinPlayerEvent {
}
