package com.bitmovin.player.services.error;

import com.bitmovin.player.services.Service;

/**
 * Turns a numeric error code (see ErrorCodes) into an error event for the player's listeners.
 */
public interface ErrorService extends Service {
    /**
     * Reports an error; the parameters fill in the details of the error message.
     */
    void reportError(int code, String... params);

    /**
     * Reports an error that carries no details.
     */
    void emitError(int code);
}
