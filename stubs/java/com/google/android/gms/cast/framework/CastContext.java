// Stand-in for the Google Cast framework: the shared cast entry point. It is built from the
// OptionsProvider the application's manifest names, selects cast routes by the receiver
// application id, reports the cast state and owns the SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {

    private static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static final String CAST_CATEGORY_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST/";

    private static CastContext sharedInstance;

    private final Context context;
    private final MediaRouter router;
    private final MediaRouteSelector mergedSelector;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private int castState;

    /**
     * Only added routes and session changes recompute the cast state here; a removed route leaves
     * it as it was, while the Cast framework falls back to NO_DEVICES_AVAILABLE once no cast
     * device remains.
     */
    private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (isCastRoute(route)) {
                sessionManager.startSession(new CastDevice(route.getName()));
            } else {
                sessionManager.endSession();
            }
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            updateCastState();
        }
    };

    private CastContext(Context context, OptionsProvider optionsProvider) {
        this.context = context;
        MediaRouteSelector.Builder selectorBuilder = new MediaRouteSelector.Builder()
                .addControlCategory(CAST_CATEGORY_PREFIX + optionsProvider.getCastOptions(context).getReceiverApplicationId());
        List<SessionProvider> additionalProviders = optionsProvider.getAdditionalSessionProviders(context);
        if (additionalProviders != null) {
            for (SessionProvider provider : additionalProviders) {
                selectorBuilder.addControlCategory(provider.getCategory());
            }
        }
        mergedSelector = selectorBuilder.build();
        router = MediaRouter.getInstance(context);
        sessionManager = new SessionManager(this, router);
        castState = computeCastState();
        router.addCallback(mergedSelector, routeCallback);
    }

    /**
     * One instance per application; a new application (as each Robolectric test has) gets a fresh
     * one. Throws IllegalStateException when the manifest names no usable OptionsProvider.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        // No main-thread check: the Cast framework's getSharedInstance throws
        // IllegalStateException off the main thread, this stub runs on any thread.
        Context application = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.context != application) {
            sharedInstance = new CastContext(application, loadOptionsProvider(application));
        }
        return sharedInstance;
    }

    private static OptionsProvider loadOptionsProvider(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData != null ? info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY) : null;
            if (className == null) {
                throw new IllegalStateException("The application has no " + OPTIONS_PROVIDER_CLASS_NAME_KEY + " meta-data");
            }
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create the cast options provider", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (!castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void updateCastState() {
        int newState = computeCastState();
        if (newState == castState) {
            return;
        }
        castState = newState;
        for (CastStateListener listener : castStateListeners) {
            listener.onCastStateChanged(newState);
        }
    }

    private int computeCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null) {
            return session.isConnected() ? CastState.CONNECTED : CastState.CONNECTING;
        }
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (isCastRoute(route)) {
                return CastState.NOT_CONNECTED;
            }
        }
        return CastState.NO_DEVICES_AVAILABLE;
    }

    private boolean isCastRoute(MediaRouter.RouteInfo route) {
        return !route.isDefaultOrBluetooth() && route.matchesSelector(mergedSelector);
    }
}
