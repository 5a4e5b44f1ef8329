package com.bitmovin.player.cast.data;

import com.bitmovin.player.config.RemoteControlConfiguration;

/**
 * The payload of a custom data message: a named configuration for the receiver.
 */
public class RemoteControlCustomData {
    /**
     * No getters: these fields are read only when the object is serialised.
     */
    private String name;
    private RemoteControlConfiguration data;

    public RemoteControlCustomData(String name, RemoteControlConfiguration data) {
        this.name = name;
        this.data = data;
    }
}
