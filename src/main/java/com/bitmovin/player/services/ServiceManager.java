/*
 * Holds services per scope, each keyed by the class its getType returns, so a scope holds at most
 * one service per type. register replaces any earlier service of that type, stores the new one and
 * starts it. unregister stops a started service and removes it. ScopedServices wraps these calls
 * for one scope and adds the fallback to GLOBAL on lookup.
 */
package com.bitmovin.player.services;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    private Map<ServiceScope,Map<Class,Service>> services;

    public ServiceManager() {
        // One inner map per scope, created lazily on the first register for that scope.
        services = new EnumMap<ServiceScope, Map<Class, Service>>(ServiceScope.class);
    }

    public ScopedServices forScope(ServiceScope scope) {
        return new ScopedServices(this, scope);
    }

    public void register(ServiceScope scope, Service service) {
        // Stops and removes any service already under this type first, so re-registering a type
        // never leaves an old instance running.
        unregister(scope, service.getType());

        Map<Class, Service> scopedServices = services.get(scope);

        if (scopedServices == null) {
            scopedServices = new HashMap<Class, Service>();

            services.put(scope, scopedServices);
        }

        scopedServices.put(service.getType(), service);

        // Started only after it is stored, so it can already be found under its type while start
        // runs.
        service.start();
    }

    public <T extends Service> void unregister(ServiceScope scope, Class<T> serviceType) {
        Service service = getService(scope, serviceType);

        if (service == null) {
            return;
        }

        // Only a started service is stopped; a service that was never started is removed without a
        // stop call.
        if (service.isStarted()) {
            service.stop();
        }

        Map<Class, Service> scopedServices = services.get(scope);

        if (scopedServices != null) {
            scopedServices.remove(serviceType);
        }
    }

    public synchronized <T extends Service> T getService(ServiceScope scope, Class<T> serviceType) {

        Map<Class, Service> scopedServices = services.get(scope);

        if (scopedServices != null && scopedServices.containsKey(serviceType)) {
            return (T)scopedServices.get(serviceType);
        }

        return null;
    }
}
