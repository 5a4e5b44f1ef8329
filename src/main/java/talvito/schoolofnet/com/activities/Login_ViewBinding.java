/*
 * Connects a Login screen to its layout: the constructor finds the email field and three buttons,
 * sending login, facebook and google taps to loginTapped, facebookTapped and googleTapped, and
 * unbind releases all of them. The three view fields exist only so unbind can detach each
 * listener.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

public class Login_ViewBinding implements Unbinder {
  private Login target;

  private View view2131361975;

  private View view2131361930;

  private View view2131361943;

  @UiThread
  public Login_ViewBinding(Login target) {
    // Searches from the window's decor view, which covers every view in the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Login_ViewBinding(final Login target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login, "method 'loginTapped'");
    view2131361975 = view;
    // The debouncing listener drops a tap that arrives right after another, before clicks are
    // enabled again, so a quick double tap calls loginTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook, "method 'facebookTapped'");
    view2131361930 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.google, "method 'googleTapped'");
    view2131361943 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleTapped(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Login target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that are already
    // gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;

    view2131361975.setOnClickListener(null);
    view2131361975 = null;
    view2131361930.setOnClickListener(null);
    view2131361930 = null;
    view2131361943.setOnClickListener(null);
    view2131361943 = null;
  }
}
