/*
 * Data-free event; only its class identifies the exceeded DVR window.
 */
package com.bitmovin.player.api.event.data;

public class DvrWindowExceededEvent extends BitmovinPlayerEvent {
}
