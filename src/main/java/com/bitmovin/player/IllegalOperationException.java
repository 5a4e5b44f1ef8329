package com.bitmovin.player;

/**
 * Thrown when an action is requested that the current state does not allow.
 */
public class IllegalOperationException extends Exception {
    /**
     * It carries only a message, and as a checked exception callers must handle or declare it.
     */
    public IllegalOperationException(String message) {
        super(message);
    }
}
