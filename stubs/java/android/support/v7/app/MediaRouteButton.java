// Stand-in for the support library's media router (mediarouter-v7 28): the cast button. A tap
// opens the route chooser, or the controller when a route of the selector is selected.
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {

    private static final String CHOOSER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private MediaRouteSelector routeSelector = MediaRouteSelector.EMPTY;

    public MediaRouteButton(Context context) {
        super(context);
        // The icon is a fixed platform share image, while the library's button takes its cast icon
        // from the theme and changes it as routes connect; this stub never updates it.
        setImageResource(android.R.drawable.ic_menu_share);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // A null selector is stored as given, while the library's button rejects null with
        // IllegalArgumentException.
        this.routeSelector = selector;
    }

    /**
     * Returns false when the dialog of the needed kind is already showing.
     */
    public boolean showDialog() {
        FragmentManager fragmentManager = findActivity().getSupportFragmentManager();
        MediaRouter.RouteInfo route = MediaRouter.getInstance(getContext()).getSelectedRoute();
        if (route.isDefaultOrBluetooth() || !route.matchesSelector(routeSelector)) {
            if (fragmentManager.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) {
                return false;
            }
            MediaRouteChooserDialogFragment fragment =
                    MediaRouteDialogFactory.getDefault().onCreateChooserDialogFragment();
            fragment.setRouteSelector(routeSelector);
            fragment.show(fragmentManager, CHOOSER_FRAGMENT_TAG);
        } else {
            if (fragmentManager.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) != null) {
                return false;
            }
            MediaRouteDialogFactory.getDefault().onCreateControllerDialogFragment()
                    .show(fragmentManager, CONTROLLER_FRAGMENT_TAG);
        }
        return true;
    }

    private FragmentActivity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("The button must be shown in a FragmentActivity");
    }
}
