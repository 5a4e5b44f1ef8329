/*
 * Carries no data; its class marks entering picture-in-picture.
 */
package com.bitmovin.player.api.event.data;

public class PictureInPictureEnterEvent extends BitmovinPlayerEvent {
}
