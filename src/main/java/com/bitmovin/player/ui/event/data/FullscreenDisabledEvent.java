package com.bitmovin.player.ui.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;

/**
 * Carries no data; the event type alone says fullscreen was left.
 */
public class FullscreenDisabledEvent extends BitmovinPlayerEvent {
}
