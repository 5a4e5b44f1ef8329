package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;

/**
 * Marker of every listener interface. Each sub-interface On&lt;X&gt;Listener declares the single
 * method on&lt;X&gt;(&lt;X&gt;Event), the name the event dispatcher derives from the interface name.
 */
public interface EventListener<E extends BitmovinPlayerEvent> {
}
