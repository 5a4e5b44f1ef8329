/*
 * Data-free event; its class alone reports that playback finished.
 */
package com.bitmovin.player.api.event.data;

public class PlaybackFinishedEvent extends BitmovinPlayerEvent {
}
