/*
 * Expanded Cast controller screen whose options menu is inflated from expanded_controller and gets
 * a media route button.
 */
package com.bitmovin.player.cast;

import android.view.Menu;

import com.bitmovin.player.R;
import com.google.android.gms.cast.framework.CastButtonFactory;

/**
 * An expanded controller activity for Cast.
 */
public class ExpandedControllerActivity
        extends com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        // Returning true makes the inflated menu show.
        return true;
    }
}
