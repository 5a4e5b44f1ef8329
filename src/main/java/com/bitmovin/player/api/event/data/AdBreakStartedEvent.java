package com.bitmovin.player.api.event.data;

/**
 * Dispatched when an ad break begins and the content is paused for it.
 */
public class AdBreakStartedEvent extends BitmovinPlayerEvent {
}
