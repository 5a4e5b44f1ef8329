/*
 * Holds one PlayerState reference, set in the constructor and read back unchanged by listeners, as
 * the class has no setter.
 */
package com.bitmovin.player.services.cast.event.data;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.cast.PlayerState;

/**
 * Carries the player state the cast receiver reported.
 */
public class PlayerStateEvent extends BitmovinPlayerEvent {
    private PlayerState playerState;

    public PlayerStateEvent(PlayerState playerState) {
        this.playerState = playerState;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }
}
