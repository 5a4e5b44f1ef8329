/*
 * Carries no data; its class alone signals the destroy.
 */
package com.bitmovin.player.api.event.data;

public class DestroyEvent extends BitmovinPlayerEvent {
}
