package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class Filter_ViewBinding implements Unbinder {
  private Filter target;

  private View view2131362106;
  private View view2131362092;
  private View view2131361934;

  @UiThread
  public Filter_ViewBinding(Filter target) {
    // Uses the activity window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Filter_ViewBinding(final Filter target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.todos, "field 'todosButton' and method 'todosTapped'");
    target.todosButton = Utils.castView(view, R.id.todos, "field 'todosButton'", Button.class);
    view2131362106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.todosTapped(p0);
      }
    });
    target.categoryName = Utils.findRequiredViewAsType(source, R.id.categoryName, "field 'categoryName'", TextView.class);
    // The technology and filter views are looked up only to attach click handlers; Filter has no
    // fields for them.
    view = Utils.findRequiredView(source, R.id.technology, "method 'technologyTapped'");
    view2131362092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.technologyTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter, "method 'filterTapped'");
    view2131361934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterTapped(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Filter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.todosButton = null;
    target.categoryName = null;

    // Detaching the listeners drops their references to the Filter target.
    view2131362106.setOnClickListener(null);
    view2131362106 = null;
    view2131362092.setOnClickListener(null);
    view2131362092 = null;
    view2131361934.setOnClickListener(null);
    view2131361934 = null;
  }
}
