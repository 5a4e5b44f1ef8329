/*
 * Carries no data; its type alone marks leaving fullscreen.
 */
package com.bitmovin.player.api.event.data;

public class FullscreenExitEvent extends BitmovinPlayerEvent {
}
