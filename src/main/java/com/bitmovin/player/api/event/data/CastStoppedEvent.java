package com.bitmovin.player.api.event.data;

/**
 * Dispatched when the cast session has ended.
 */
public class CastStoppedEvent extends BitmovinPlayerEvent {
}
