package com.bitmovin.player.api.event.data;

/**
 * Dispatched when the VR viewing direction has come to rest.
 */
public class VRViewingDirectionChangedEvent extends BitmovinPlayerEvent {
}
