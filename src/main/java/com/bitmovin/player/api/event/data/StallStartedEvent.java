/*
 * Holds no data; delivering an instance is by itself the whole notice.
 */
package com.bitmovin.player.api.event.data;

public class StallStartedEvent extends BitmovinPlayerEvent {
}
