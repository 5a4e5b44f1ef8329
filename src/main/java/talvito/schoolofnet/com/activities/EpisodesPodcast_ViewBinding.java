/*
 * Finds the list, search bar, search field and search button by id under source and stores them in
 * the EpisodesPodcast fields, failing if any is missing or has the wrong type. The one-argument
 * constructor uses the window's decor view, and no click handlers are attached. unbind clears the
 * four fields and can run only once.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class EpisodesPodcast_ViewBinding implements Unbinder {
  private EpisodesPodcast target;

  @UiThread
  public EpisodesPodcast_ViewBinding(EpisodesPodcast target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EpisodesPodcast_ViewBinding(EpisodesPodcast target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.searchField, "field 'searchField'", EditText.class);
    target.searchButton = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'searchButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesPodcast target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.searchLayout = null;
    target.searchField = null;
    target.searchButton = null;
  }
}
