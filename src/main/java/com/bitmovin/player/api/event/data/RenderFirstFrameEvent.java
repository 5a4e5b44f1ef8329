/*
 * Carries no data; its class marks the first rendered frame.
 */
package com.bitmovin.player.api.event.data;

public class RenderFirstFrameEvent extends BitmovinPlayerEvent {
}
