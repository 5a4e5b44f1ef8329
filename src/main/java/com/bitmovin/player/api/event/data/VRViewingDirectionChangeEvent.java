package com.bitmovin.player.api.event.data;

/**
 * Dispatched, at most once per change interval, while the VR viewing direction is changing.
 */
public class VRViewingDirectionChangeEvent extends BitmovinPlayerEvent {
}
