package com.bitmovin.player.ui.event.listener;

import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.ui.event.data.FullscreenDisabledEvent;

public interface OnFullscreenDisabledListener extends EventListener<FullscreenDisabledEvent> {
    /**
     * Called when the player leaves fullscreen.
     */
    void onFullscreenDisabled(FullscreenDisabledEvent event);
}
