/*
 * Binds an OfflineCourse's pager field to the R.id.container view and clears it again in unbind,
 * which throws if called a second time.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class OfflineCourse_ViewBinding implements Unbinder {
  private OfflineCourse target;

  @UiThread
  public OfflineCourse_ViewBinding(OfflineCourse target) {
    // Looks views up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfflineCourse_ViewBinding(OfflineCourse target, View source) {
    this.target = target;

    // Throws if the container is missing or is not a ViewPager.
    target.pager = Utils.findRequiredViewAsType(source, R.id.container, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineCourse target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
