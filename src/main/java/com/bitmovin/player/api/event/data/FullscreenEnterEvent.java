/*
 * Carries no data; its type alone marks entering fullscreen.
 */
package com.bitmovin.player.api.event.data;

public class FullscreenEnterEvent extends BitmovinPlayerEvent {
}
