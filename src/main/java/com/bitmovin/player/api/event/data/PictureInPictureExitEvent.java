/*
 * Carries no data; its class marks leaving picture-in-picture.
 */
package com.bitmovin.player.api.event.data;

public class PictureInPictureExitEvent extends BitmovinPlayerEvent {
}
