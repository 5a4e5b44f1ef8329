package com.bitmovin.player.cast.data;

/**
 * A message to the cast receiver, sent as JSON: type 1 is a method call, type 2 custom data.
 */
public class RemoteControlMessage {
    /**
     * Type and data are not cross-checked; type 1 needs method-call data.
     */
    private int type;
    private Object data;

    public RemoteControlMessage(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
