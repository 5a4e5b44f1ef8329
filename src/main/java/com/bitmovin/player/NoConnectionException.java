package com.bitmovin.player;

/**
 * Thrown when an offline operation needs the network and none is available.
 */
public class NoConnectionException extends Exception {
    /**
     * Carries only a message; no underlying cause is chained to it.
     */
    public NoConnectionException(String message) {
        super(message);
    }
}
