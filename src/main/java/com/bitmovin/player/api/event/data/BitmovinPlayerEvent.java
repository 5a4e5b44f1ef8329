package com.bitmovin.player.api.event.data;

/**
 * Base of every player event. The dispatcher stamps each event with the time it is handed to a
 * listener.
 */
public class BitmovinPlayerEvent {
    /**
     * Zero until the dispatcher stamps it, so read it only inside a listener.
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
