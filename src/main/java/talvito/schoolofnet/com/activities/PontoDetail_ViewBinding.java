/*
 * Binds PontoDetail's view fields to views looked up by id under a root view, and routes clicks on
 * the video row to videoRowTapped. The one-argument constructor uses the activity window's decor
 * view as that root. unbind undoes this exactly once: it nulls every bound field, detaches the
 * click listener and rejects a second call.
 */
package talvito.schoolofnet.com.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import talvito.schoolofnet.com.R;

public class PontoDetail_ViewBinding implements Unbinder {
  private PontoDetail target;

  private View view2131362124;

  @UiThread
  public PontoDetail_ViewBinding(PontoDetail target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PontoDetail_ViewBinding(final PontoDetail target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has another type, naming the quoted
    // field in the message.
    target.videoName = Utils.findRequiredViewAsType(source, R.id.name, "field 'videoName'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", CircularProgressBar.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download, "field 'downloadButton'", ImageButton.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.description, "field 'desc'", TextView.class);
    target.tutorImage = Utils.findRequiredViewAsType(source, R.id.tutorImage, "field 'tutorImage'", ImageView.class);
    target.tutorName = Utils.findRequiredViewAsType(source, R.id.tutorName, "field 'tutorName'", TextView.class);
    target.tutorDesc = Utils.findRequiredViewAsType(source, R.id.tutorDesc, "field 'tutorDesc'", TextView.class);
    target.screenTitle = Utils.findRequiredViewAsType(source, R.id.screenTitle, "field 'screenTitle'", TextView.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titlebar'", RelativeLayout.class);
    target.playerRootView = Utils.findRequiredViewAsType(source, R.id.playerRoot, "field 'playerRootView'", RelativeLayout.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.videoRow, "method 'videoRowTapped'");
    view2131362124 = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap on the row calls
    // videoRowTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.videoRowTapped(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PontoDetail target = this.target;
    // target doubles as the bound flag: it is nulled first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoName = null;
    target.time = null;
    target.progressBar = null;
    target.downloadButton = null;
    target.desc = null;
    target.tutorImage = null;
    target.tutorName = null;
    target.tutorDesc = null;
    target.screenTitle = null;
    target.titlebar = null;
    target.playerRootView = null;
    target.tabs = null;

    view2131362124.setOnClickListener(null);
    view2131362124 = null;
  }
}
