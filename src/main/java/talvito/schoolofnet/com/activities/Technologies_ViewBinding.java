/*
 * Looks the list up under the given root, or under the window's decor view with the one-argument
 * constructor, and stores it in the target. unbind clears it once.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

/**
 * Binds the list of the Technologies activity and clears it again on unbind.
 */
public class Technologies_ViewBinding implements Unbinder {
  private Technologies target;

  @UiThread
  public Technologies_ViewBinding(Technologies target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Technologies_ViewBinding(Technologies target, View source) {
    this.target = target;

    // Fails when the layout has no view with id list, or when that view is not a RecyclerView.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Technologies target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
