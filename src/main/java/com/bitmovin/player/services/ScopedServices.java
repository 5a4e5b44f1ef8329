/*
 * Binds a ServiceManager to one scope so callers register, unregister and look up services without
 * naming the scope each time.
 */
package com.bitmovin.player.services;

public class ScopedServices {
    private ServiceManager manager;
    private ServiceScope scope;

    /**
     * Package-private, so instances come from ServiceManager.forScope.
     */
    ScopedServices(ServiceManager manager, ServiceScope scope) {
        this.manager = manager;
        this.scope = scope;
    }

    public void register(Service service) {
        this.manager.register(this.scope, service);
    }

    public <T extends Service> void unregister(Class<T> serviceType) {
        this.manager.unregister(this.scope, serviceType);
    }

    public synchronized  <T extends Service>  T  getService(Class<T> serviceType) {
        Service service = this.manager.getService(this.scope, serviceType);

        // A type missing from a non-global scope is looked up in GLOBAL, so a scoped entry shadows
        // a global one of the same type.
        if (service == null && this.scope != ServiceScope.GLOBAL) {
            return this.manager.getService(ServiceScope.GLOBAL, serviceType);
        }
        return (T) service;
    }
}
