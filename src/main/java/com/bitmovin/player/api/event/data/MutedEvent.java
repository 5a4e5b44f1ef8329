/*
 * Data-free event; its class alone reports the mute.
 */
package com.bitmovin.player.api.event.data;

public class MutedEvent extends BitmovinPlayerEvent {
}
