package com.bitmovin.player.api.event.data;

/**
 * Dispatched while a cast session is being set up with a device.
 */
public class CastWaitingForDeviceEvent extends BitmovinPlayerEvent {
}
