/*
 * Binds an OfflinePonto's pager field to the R.id.container view, and unbind sets it back to null;
 * a second unbind throws IllegalStateException.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class OfflinePonto_ViewBinding implements Unbinder {
  private OfflinePonto target;

  @UiThread
  public OfflinePonto_ViewBinding(OfflinePonto target) {
    // The decor view is the root searched for the container.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfflinePonto_ViewBinding(OfflinePonto target, View source) {
    this.target = target;

    // Fails with an error naming field 'pager' if the view is absent or not a ViewPager.
    target.pager = Utils.findRequiredViewAsType(source, R.id.container, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflinePonto target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
