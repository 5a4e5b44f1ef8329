package com.bitmovin.player.api.event.data;

/**
 * Dispatched when the viewer has skipped an ad.
 */
public class AdSkippedEvent extends BitmovinPlayerEvent {
}
