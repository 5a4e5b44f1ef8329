/*
 * Fills a PlanDetail's list, title, progressBar and planImage fields from its layout, and unbind
 * sets all four back to null. No click handlers are attached, so only these fields need releasing.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import talvito.schoolofnet.com.R;

public class PlanDetail_ViewBinding implements Unbinder {
  private PlanDetail target;

  @UiThread
  public PlanDetail_ViewBinding(PlanDetail target) {
    // The window's decor view serves as root, so any view in the activity is reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlanDetail_ViewBinding(PlanDetail target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or has the wrong type, naming the field in the
    // message.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.planProgressBar, "field 'progressBar'", CircularProgressBar.class);
    target.planImage = Utils.findRequiredViewAsType(source, R.id.planImage, "field 'planImage'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanDetail target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.title = null;
    target.progressBar = null;
    target.planImage = null;
  }
}
