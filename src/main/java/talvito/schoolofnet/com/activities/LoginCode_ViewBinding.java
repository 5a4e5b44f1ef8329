/*
 * Connects a LoginCode screen to its layout: the constructor finds the email field and the submit
 * view, routing submit taps to voltarTapped, and unbind later drops those references once.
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

public class LoginCode_ViewBinding implements Unbinder {
  private LoginCode target;

  private View view2131362087;

  @UiThread
  public LoginCode_ViewBinding(LoginCode target) {
    // Uses the window's decor view as the root, so any view in the activity can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginCode_ViewBinding(final LoginCode target, View source) {
    this.target = target;

    View view;
    // Throws if R.id.email is missing or is not an EditText; the quoted text names the field in
    // that error.
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    view = Utils.findRequiredView(source, R.id.submit, "method 'voltarTapped'");
    view2131362087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTapped(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginCode target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;

    view2131362087.setOnClickListener(null);
    view2131362087 = null;
  }
}
