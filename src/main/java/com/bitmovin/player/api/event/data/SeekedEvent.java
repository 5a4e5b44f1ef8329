/*
 * Data-free event; its class alone marks the seek's completion.
 */
package com.bitmovin.player.api.event.data;

public class SeekedEvent extends BitmovinPlayerEvent {
}
