/*
 * Lets callers attach and detach listeners for player events.
 */
package com.bitmovin.player.api.event;

import com.bitmovin.player.api.event.listener.EventListener;

public interface EventHandler {
    void addEventListener(EventListener listener);

    void removeEventListener(EventListener listener);
}
