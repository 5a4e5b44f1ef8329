/*
 * Opens the media route chooser or controller dialog for a context that wraps a FragmentActivity.
 * It also keeps a MediaRouter callback registered while a non-empty route selector is set.
 * showDialog picks the dialog from the router's selected route, and setRouteSelector moves the
 * callback registration whenever the selector changes. The router holds the callback only through
 * a weak reference, and the callback removes itself on the next route or provider event after the
 * helper has been garbage collected.
 */
package com.bitmovin.player.cast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.lang.ref.WeakReference;

/**
 * A helper class to deal with Cast UI components.
 */
class MediaRouteDialogHelper {
    /**
     * The fixed tags let showDialog find a dialog that is already shown and refuse to add a second
     * copy.
     */
    private static final String CHOOSER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private final WeakRouteCallback routeCallback;
    private final MediaRouter router;
    private final Context context;

    /**
     * Starts EMPTY, so no router callback exists until a non-empty selector is set.
     */
    private MediaRouteSelector routeSelector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();

    public MediaRouteDialogHelper(Context context) {
        this.context = context;
        router = MediaRouter.getInstance(context);
        routeCallback = new WeakRouteCallback(this);
    }

    /**
     * For example, when the selected route is the device's own default route, the chooser opens;
     * when it is a device matching the selector, the controller opens. The method returns false if
     * a dialog of that kind is already attached, and true after showing a new one.
     */
    public boolean showDialog() {
        FragmentManager fragmentManager = findFragmentManager();
        if (fragmentManager == null) {
            throw new IllegalStateException("The activity must be a subclass of FragmentActivity");
        }

        // Choose the kind of dialog to show depending on whether a route is
        // currently selected.
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        if (route.isDefaultOrBluetooth() || !route.matchesSelector(routeSelector)) {
            if (fragmentManager.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) {
                return false;
            }

            MediaRouteChooserDialogFragment dialogFragment =
                    dialogFactory.onCreateChooserDialogFragment();
            dialogFragment.setRouteSelector(routeSelector);
            dialogFragment.show(fragmentManager, CHOOSER_FRAGMENT_TAG);
        } else {
            if (fragmentManager.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) != null) {
                return false;
            }

            MediaRouteControllerDialogFragment dialogFragment =
                    dialogFactory.onCreateControllerDialogFragment();
            dialogFragment.show(fragmentManager, CONTROLLER_FRAGMENT_TAG);
        }
        return true;
    }

    /**
     * Null when no Activity is found, or when the Activity is not a FragmentActivity.
     */
    private FragmentManager findFragmentManager() {
        Activity activity = findHostActivity();
        if (activity instanceof FragmentActivity) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Unwraps base contexts until an Activity appears; for an application context the chain ends
     * at a base that is not a ContextWrapper, and null is returned.
     */
    private Activity findHostActivity() {
        Context context = this.context;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setRouteSelector(@NonNull MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }

        if (!routeSelector.equals(selector)) {
            if (!routeSelector.isEmpty()) {
                router.removeCallback(routeCallback);
            }
            if (!selector.isEmpty()) {
                router.addCallback(selector, routeCallback);
            }
            routeSelector = selector;
        }
    }

    /**
     * A strong callback would let the router keep a discarded helper alive, for example one
     * replaced by BitmovinCastManager.updateContext. The weak reference allows the helper to be
     * collected, and any later route or provider event then unregisters the callback.
     */
    private static final class WeakRouteCallback extends MediaRouter.Callback {
        private final WeakReference<MediaRouteDialogHelper> ownerRef;

        public WeakRouteCallback(MediaRouteDialogHelper owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            removeIfOwnerGone(router);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            removeIfOwnerGone(router);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            removeIfOwnerGone(router);
        }

        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
            removeIfOwnerGone(router);
        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
            removeIfOwnerGone(router);
        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
            removeIfOwnerGone(router);
        }

        private void removeIfOwnerGone(MediaRouter router) {
            MediaRouteDialogHelper owner = ownerRef.get();
            if (owner == null) {
                router.removeCallback(this);
            }
        }
    }
}
