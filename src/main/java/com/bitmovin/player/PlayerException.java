package com.bitmovin.player;

/**
 * Thrown when setting up the player or loading a source fails; carries the error code (see
 * ErrorCodes) that is reported to the player's error listeners.
 */
public class PlayerException extends Exception {
    /**
     * Kept apart from the message so error listeners can branch on the code, not the text.
     */
    private final int error;

    public PlayerException(int error, String message) {
        super(message);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
