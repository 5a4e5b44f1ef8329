/*
 * Shows a colored banner with an online or offline message and fades it out over two seconds. The
 * connectivity status given at construction picks the first message in init, and updateView can be
 * called again later to show another state. After the fade, ON hides the bar with GONE, while OFF
 * leaves it VISIBLE at zero alpha with its close button shown.
 */
package talvito.schoolofnet.com.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvito.schoolofnet.com.R;

public class OfflineView extends RelativeLayout implements View.OnTouchListener {
    private RelativeLayout rootView;
    private TextView textView;
    private ImageButton closeButton;

    /**
     * Defaults to 1, so the one-argument constructor shows the online state; only 0 selects
     * offline.
     */
    int connectivityStatus = 1;

    public OfflineView(Context context) {
        super(context);
        init();
    }

    public OfflineView(Context context, int connectivityStatus) {
        super(context);
        // Set before init because init reads it to choose the first message.
        this.connectivityStatus = connectivityStatus;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.offline_view, this);
        setClickable(false);
        textView = (TextView) findViewById(R.id.text);
        closeButton = (ImageButton) findViewById(R.id.close);
        rootView = (RelativeLayout) findViewById(R.id.rootView);

        OfflineViewStatus viewStatus = OfflineViewStatus.ON;

        // 0 means no connection
        if (connectivityStatus == 0) {
            viewStatus = OfflineViewStatus.OFF;
        }

        String text = viewStatus == OfflineViewStatus.OFF ? "Você está offline" : "Você está online";

        updateView(viewStatus, text);

    }

    /**
     * Sets the color, close button and text for the status, then restarts the fade from full
     * opacity; status is final because the end listener reads it.
     */
    public void updateView(final OfflineViewStatus status, String text) {
        if (status == OfflineViewStatus.OFF) {
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.colorAccent));
            closeButton.setVisibility(View.VISIBLE);
        } else {
            rootView.setBackgroundColor(Color.parseColor("#32CD32"));
            closeButton.setVisibility(View.GONE);
        }

        textView.setText(text);

        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(1f);
        rootView.animate().alpha(0).setDuration(2000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (status != OfflineViewStatus.OFF) {
                    rootView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns false so touches passed to this listener are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public enum OfflineViewStatus {
        ON,
        OFF
    }

}
