package com.bitmovin.player.api.event.data;

/**
 * Dispatched when an ad break has ended and the content resumes.
 */
public class AdBreakFinishedEvent extends BitmovinPlayerEvent {
}
