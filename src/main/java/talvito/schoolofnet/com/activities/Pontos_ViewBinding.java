/*
 * Connects the @BindView fields of Pontos and its searchTapped handler to views in the layout, and
 * undoes that on unbind. The constructor looks up each view by id and type and stores it in the
 * activity. It keeps the search button in view2131362052 so unbind can remove that button's
 * listener. unbind clears every field and can succeed only once.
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

public class Pontos_ViewBinding implements Unbinder {
  private Pontos target;

  private View view2131362052;

  @UiThread
  public Pontos_ViewBinding(Pontos target) {
    // Uses the window's decor view as the root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Pontos_ViewBinding(final Pontos target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has a
    // different type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.searchField, "field 'searchField'", EditText.class);
    // One lookup serves both the searchButton field and the searchTapped click handler.
    view = Utils.findRequiredView(source, R.id.search_button, "field 'searchButton' and method 'searchTapped'");
    target.searchButton = Utils.castView(view, R.id.search_button, "field 'searchButton'", ImageButton.class);
    view2131362052 = view;
    // DebouncingOnClickListener ignores further clicks until the current one is handled, so a
    // quick double tap doesn't toggle the search bar twice.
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
    Pontos target = this.target;
    // A second call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.list = null;
    target.searchLayout = null;
    target.searchField = null;
    target.searchButton = null;
    target.headerView = null;
    target.categoriesList = null;

    view2131362052.setOnClickListener(null);
    view2131362052 = null;
  }
}
