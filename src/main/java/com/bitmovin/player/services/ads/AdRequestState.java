package com.bitmovin.player.services.ads;

/**
 * Where the request for a scheduled ad stands.
 */
enum AdRequestState {
    /**
     * The state an ad starts in, before any request is made.
     */
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR,
}
