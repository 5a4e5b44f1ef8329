/*
 * ButterKnife binder for CourseDetail that finds eight views by id, writes them into the
 * activity's fields, and nulls them all again on unbind.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import talvito.schoolofnet.com.R;

public class CourseDetail_ViewBinding implements Unbinder {
  private CourseDetail target;

  @UiThread
  public CourseDetail_ViewBinding(CourseDetail target) {
    // Searches from the window's decor view, so setContentView must run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseDetail_ViewBinding(CourseDetail target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so
    // layout and field types must match.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.playerRootView = Utils.findRequiredViewAsType(source, R.id.playerRoot, "field 'playerRootView'", RelativeLayout.class);
    target.screenTitle = Utils.findRequiredViewAsType(source, R.id.screenTitle, "field 'screenTitle'", TextView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titlebar'", RelativeLayout.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", RelativeLayout.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.downloadAll, "field 'downloadButton'", ImageButton.class);
    // The progress bar is the CircularProgressBar library type, not a framework widget.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", CircularProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDetail target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is set back to null so the activity does not keep references to its views.
    target.mViewPager = null;
    target.tabs = null;
    target.playerRootView = null;
    target.screenTitle = null;
    target.titlebar = null;
    target.contentView = null;
    target.downloadButton = null;
    target.progressBar = null;
  }
}
