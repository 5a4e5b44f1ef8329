/*
 * Holds no fields, so listeners learn what happened from its class alone.
 */
package com.bitmovin.player.api.event.data;

public class UnmutedEvent extends BitmovinPlayerEvent {
}
