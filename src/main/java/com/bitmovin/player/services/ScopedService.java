/*
 * Base for services that remember the type they are registered under, plus an optional scope view
 * for looking up sibling services, and that keep a started flag which start sets and stop clears;
 * subclasses extend start and stop and reach other services through scopedServices.
 */
package com.bitmovin.player.services;

import android.support.annotation.NonNull;

import org.apache.commons.lang3.Validate;

public abstract class ScopedService implements Service {
    protected Class serviceClass;
    protected ScopedServices scopedServices;
    protected boolean started;

    /**
     * Leaves scopedServices null, so a subclass built this way has no scope view for lookups.
     */
    public <T extends Service> ScopedService(@NonNull Class<T> serviceClass) {
        this(serviceClass, null);
    }

    public <T extends Service> ScopedService(@NonNull Class<T> serviceClass, ScopedServices scopedServices) {
        // Validate.notNull throws NullPointerException for a null class, so every instance has a
        // type key.
        Validate.notNull(serviceClass);

        this.serviceClass = serviceClass;
        this.scopedServices = scopedServices;
        this.started = false;
    }

    @Override
    public void start() {
        this.started = true;
    }

    @Override
    public void stop() {
        this.started = false;
    }

    @Override
    public <T extends Service> Class<T> getType() {
        return this.serviceClass;
    }

    @Override
    public boolean isStarted() {
        return this.started;
    }
}
