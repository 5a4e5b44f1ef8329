/*
 * A fragment has no window of its own, so there is only the constructor that takes the root view
 * to search. It stores the list and clears it once on unbind.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

/**
 * Binds the list of a CourseVideos fragment from the given root view and clears it on unbind.
 */
public class CourseVideos_ViewBinding implements Unbinder {
  private CourseVideos target;

  @UiThread
  public CourseVideos_ViewBinding(CourseVideos target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseVideos target = this.target;
    // Clearing target before the field makes a second unbind throw at the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
