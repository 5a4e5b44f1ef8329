package com.bitmovin.player.services.cast;

import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.services.Service;

/**
 * This service offers cast support.
 */
public interface CastService extends Service {
    /**
     * Send custom configuration to receiver.
     */
    void sendReceiverConfig();

    /**
     * Calls a method in the remote player with the given args.
     */
    void callRemoteMethod(String methodName, Object... args);

    /**
     * Adds a specific event listener to this player.
     *
     * @param eventListener the event listener
     */
    void addEventListener(EventListener eventListener);

    /**
     * Removes a specific listener from this player.
     *
     * @param eventListener the event listener
     */
    void removeEventListener(EventListener eventListener);
}
