// Stand-in for the support library's media router (mediarouter-v7 28): the routes media can play
// on, the selected one, and callbacks on their changes. No network discovery runs: a receiver
// device shows up when a caller adds its route (addRoute).
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {

    private static MediaRouter instance;

    private final Context context;
    private final RouteInfo defaultRoute;
    private final List<RouteInfo> routes = new CopyOnWriteArrayList<>();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final ProviderInfo provider = new ProviderInfo(this);
    private RouteInfo selectedRoute;

    private MediaRouter(Context context) {
        this.context = context;
        defaultRoute = new RouteInfo(this, "Phone", Collections.<String>emptyList());
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * One router per application; a new application (as each Robolectric test has) gets a fresh
     * one.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        // Any thread may call this; the library throws IllegalStateException off the main thread.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new MediaRouter(application);
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<>(routes));
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        // Null is ignored here, where the library throws IllegalArgumentException; callbacks hear
        // no onRouteUnselected for the old route.
        if (route == selectedRoute || !routes.contains(route)) {
            return;
        }
        selectedRoute = route;
        for (Callback callback : callbacks) {
            callback.onRouteSelected(this, route);
        }
    }

    /**
     * Every callback hears of every route; the selector would only steer discovery, which the
     * stand-in does not do.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback) {
        // Null is accepted; the library throws IllegalArgumentException for a null selector or
        // callback.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * A receiver device appears on the network, supporting the given control categories.
     */
    public RouteInfo addRoute(String name, List<String> controlCategories) {
        RouteInfo route = new RouteInfo(this, name, new ArrayList<>(controlCategories));
        routes.add(route);
        for (Callback callback : callbacks) {
            callback.onRouteAdded(this, route);
            callback.onProviderChanged(this, provider);
        }
        return route;
    }

    public static final class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final List<String> controlCategories;

        RouteInfo(MediaRouter router, String name, List<String> controlCategories) {
            this.router = router;
            this.name = name;
            this.controlCategories = controlCategories;
        }

        public String getName() {
            return name;
        }

        /**
         * Only the phone's own route is default; the stand-in has no Bluetooth routes.
         */
        public boolean isDefaultOrBluetooth() {
            return this == router.defaultRoute;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : controlCategories) {
                if (selector.hasControlCategory(category)) {
                    return true;
                }
            }
            return false;
        }

        public void select() {
            router.selectRoute(this);
        }
    }

    /**
     * The one provider of the stand-in's routes: those added through addRoute.
     */
    public static final class ProviderInfo {
        private final MediaRouter router;

        ProviderInfo(MediaRouter router) {
            this.router = router;
        }

        public List<RouteInfo> getRoutes() {
            List<RouteInfo> published = new ArrayList<>(router.routes);
            published.remove(router.defaultRoute);
            return published;
        }
    }

    /**
     * Callbacks do nothing unless overridden.
     */
    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
        }
    }
}
