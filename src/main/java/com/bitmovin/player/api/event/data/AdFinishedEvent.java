package com.bitmovin.player.api.event.data;

/**
 * Dispatched when an ad has played to its end.
 */
public class AdFinishedEvent extends BitmovinPlayerEvent {
}
