/*
 * Carries the failed ad item, a numeric error code and a message to listeners; all three are set
 * once in the constructor and have no setters.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.advertising.AdItem;

/**
 * Dispatched when an ad could not be loaded or played.
 */
public class AdErrorEvent extends BitmovinPlayerEvent {
    private AdItem adItem;
    private int code;
    private String message;

    public AdErrorEvent(AdItem adItem, int code, String message) {
        this.adItem = adItem;
        this.code = code;
        this.message = message;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
