/*
 * Wires a Projetos screen's views to its fields by looking each one up by resource id in a source
 * view. Taps on the search button are routed to the screen's searchTapped method. The binding
 * keeps the target and the search button view so unbind can later null every bound field and
 * detach that listener. unbind can succeed only once, because it clears the target and a second
 * call then throws.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class Projetos_ViewBinding implements Unbinder {
  private Projetos target;

  /**
   * Holds the search button view so unbind can remove its click listener after the target's fields
   * are cleared.
   */
  private View view2131362052;

  @UiThread
  public Projetos_ViewBinding(Projetos target) {
    // Uses the activity window's decor view as the lookup root, so every id is searched across the
    // whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Projetos_ViewBinding(final Projetos target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.searchField, "field 'searchField'", EditText.class);
    // Looked up untyped because the same view feeds both the field and the click handler; the cast
    // to ImageButton is done separately on the next line.
    view = Utils.findRequiredView(source, R.id.search_button, "field 'searchButton' and method 'searchTapped'");
    target.searchButton = Utils.castView(view, R.id.search_button, "field 'searchButton'", ImageButton.class);
    view2131362052 = view;
    // The anonymous listener captures the final target, so it keeps the screen reachable until
    // unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchTapped(p0);
      }
    });
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", RelativeLayout.class);
    target.categoriesList = Utils.findRequiredViewAsType(source, R.id.categories, "field 'categoriesList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Projetos target = this.target;
    // A second unbind finds target already null and fails loudly instead of repeating the
    // clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.list = null;
    target.searchLayout = null;
    target.searchField = null;
    target.searchButton = null;
    target.headerView = null;
    target.categoriesList = null;

    // Detaching the listener drops the last reference this binding's click handler holds to the
    // screen.
    view2131362052.setOnClickListener(null);
    view2131362052 = null;
  }
}
