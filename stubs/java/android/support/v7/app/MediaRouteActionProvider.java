// Stand-in for the support library's media router (mediarouter-v7 28): the action provider that
// puts a MediaRouteButton in an action bar menu item.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

    private MediaRouteSelector routeSelector = MediaRouteSelector.EMPTY;
    private MediaRouteButton button;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    /**
     * Null is accepted; the library throws IllegalArgumentException for it.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.routeSelector = selector;
        if (button != null) {
            button.setRouteSelector(selector);
        }
    }

    @Override
    public View onCreateActionView() {
        button = new MediaRouteButton(getContext());
        button.setRouteSelector(routeSelector);
        return button;
    }
}
