/*
 * Carries no data; its class alone signals readiness.
 */
package com.bitmovin.player.api.event.data;

public class ReadyEvent extends BitmovinPlayerEvent {
}
