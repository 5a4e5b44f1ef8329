/*
 * Looks the web view up under the given root, or under the window's decor view with the
 * one-argument constructor, and stores it in the target's webView field. unbind clears that field
 * again.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import talvito.schoolofnet.com.R;

/**
 * Binds the WebView of the Support activity and clears it again on unbind.
 */
public class Support_ViewBinding implements Unbinder {
  private Support target;

  @UiThread
  public Support_ViewBinding(Support target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Support_ViewBinding(Support target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Support target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
