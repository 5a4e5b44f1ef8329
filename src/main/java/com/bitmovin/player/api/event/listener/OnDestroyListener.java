/*
 * Listener with one method, onDestroy, which is handed a DestroyEvent.
 */
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.DestroyEvent;

public interface OnDestroyListener extends EventListener<DestroyEvent> {
    void onDestroy(DestroyEvent event);
}
