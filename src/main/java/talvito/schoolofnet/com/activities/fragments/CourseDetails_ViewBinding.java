/*
 * Assigns each view field of a CourseDetails fragment by finding its resource id in the given root
 * view and checking its type. unbind then clears those same fields. Unlike the activity binding,
 * it has no window-based constructor and no click handling. The only state it keeps is the target,
 * which unbind nulls so a second call throws.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class CourseDetails_ViewBinding implements Unbinder {
  private CourseDetails target;

  @UiThread
  public CourseDetails_ViewBinding(CourseDetails target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, with the quoted field name
    // in the message.
    target.videoCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'videoCount'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.minutes, "field 'duration'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.description, "field 'desc'", TextView.class);
    target.tutorImage = Utils.findRequiredViewAsType(source, R.id.tutorImage, "field 'tutorImage'", ImageView.class);
    target.tutorName = Utils.findRequiredViewAsType(source, R.id.tutorName, "field 'tutorName'", TextView.class);
    target.tutorDesc = Utils.findRequiredViewAsType(source, R.id.tutorDesc, "field 'tutorDesc'", TextView.class);
    target.norequired = Utils.findRequiredViewAsType(source, R.id.norequired, "field 'norequired'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // requirements is not among these fields, so it stays set until the fragment's own onDetach
    // handles it.
    target.videoCount = null;
    target.duration = null;
    target.category = null;
    target.desc = null;
    target.tutorImage = null;
    target.tutorName = null;
    target.tutorDesc = null;
    target.norequired = null;
  }
}
