/*
 * Connects a Planos screen to its views. The one-argument constructor uses the window's decor view
 * as the root. The two-argument constructor looks each view up under that root and stores it in
 * the target. unbind reverses this and works only once after construction, so a second call
 * throws.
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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

/**
 * Binds the five Planos views and sends search_button clicks to searchTapped.
 */
public class Planos_ViewBinding implements Unbinder {
  private Planos target;

  /**
   * Kept so unbind can still reach the search button and take its click listener off after the
   * target's field has been cleared.
   */
  private View view2131362052;

  @UiThread
  public Planos_ViewBinding(Planos target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Planos_ViewBinding(final Planos target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when no view under source has this id, and the description text names
    // the field and method in that failure.
    view = Utils.findRequiredView(source, R.id.search_button, "field 'searchButton' and method 'searchTapped'");
    target.searchButton = Utils.castView(view, R.id.search_button, "field 'searchButton'", ImageButton.class);
    view2131362052 = view;
    // The debouncing listener drops a click that arrives before the first one has been handled, so
    // a quick double tap runs searchTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchTapped(p0);
      }
    });
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.categoriesList = Utils.findRequiredViewAsType(source, R.id.categories, "field 'categoriesList'", RecyclerView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.searchField, "field 'searchField'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Planos target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call throws
    // instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchButton = null;
    target.list = null;
    target.categoriesList = null;
    target.searchLayout = null;
    target.searchField = null;

    // The anonymous listener refers to the target screen, so removing it keeps the button from
    // holding on to that screen.
    view2131362052.setOnClickListener(null);
    view2131362052 = null;
  }
}
