/*
 * Connects a Projetos instance to its layout: it assigns searchLayout and searchField from the
 * source view and routes clicks on search_button to searchTapped. unbind undoes this once.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class Projetos_ViewBinding implements Unbinder {
  private Projetos target;

  /**
   * Kept so unbind can remove the click listener from the button.
   */
  private View view2131362052;

  @UiThread
  public Projetos_ViewBinding(final Projetos target, View source) {
    this.target = target;

    View view;
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.searchField, "field 'searchField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_button, "method 'searchTapped'");
    view2131362052 = view;
    // The debouncing listener drops rapid repeat clicks, so one burst of taps toggles the search
    // bar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.searchTapped(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Projetos target = this.target;
    // A second unbind throws, as target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchLayout = null;
    target.searchField = null;

    view2131362052.setOnClickListener(null);
    view2131362052 = null;
  }
}
