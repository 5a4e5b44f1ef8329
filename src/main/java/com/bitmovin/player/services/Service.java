/*
 * Lifecycle contract for services, keyed by the type getType returns.
 */
package com.bitmovin.player.services;

public interface Service {
    void start();
    void stop();
    <T extends Service> Class<T> getType();
    boolean isStarted();
}
