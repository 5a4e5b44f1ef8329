/*
 * Scopes under which services are registered; GLOBAL serves as the lookup fallback.
 */
package com.bitmovin.player.services;

public enum ServiceScope {
    GLOBAL,
    NATIVE,
    CAST
}
