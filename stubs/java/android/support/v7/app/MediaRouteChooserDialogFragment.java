// Stand-in for the support library's media router (mediarouter-v7 28): a dialog listing the
// routes that match the selector; picking one selects it and closes the dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {

    private MediaRouteSelector routeSelector = MediaRouteSelector.EMPTY;

    public void setRouteSelector(MediaRouteSelector selector) {
        this.routeSelector = selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(getContext()).getRoutes()) {
            if (!route.isDefaultOrBluetooth() && route.matchesSelector(routeSelector)) {
                routes.add(route);
            }
        }
        CharSequence[] names = new CharSequence[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        // The list is built once, when the dialog is created, while the library's chooser dialog
        // updates as routes are added or removed.
        return new AlertDialog.Builder(getContext())
                .setTitle("Cast to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routes.get(which).select();
                    }
                })
                .create();
    }
}
