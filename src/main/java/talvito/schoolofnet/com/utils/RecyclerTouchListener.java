/*
 * Feeds every touch the list offers to a GestureDetector: a tap ends in onInterceptTouchEvent and
 * fires onClick, and a long press fires onLongClick from the detector's own callback. The
 * long-press path uses the recyclerView field, which each intercepted event refreshes, so it works
 * even when the constructor was given no list. Touches are never consumed, so scrolling and the
 * rows' own handling go on as usual.
 */
package talvito.schoolofnet.com.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into onClick / onLongClick with the row's
 * adapter position. Fragments build it before they have a context or a list, so both may be null:
 * the list is taken from the touch events it receives.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;
    /**
     * Not final: onInterceptTouchEvent replaces it with the list that delivered the latest event.
     */
    private RecyclerView recyclerView;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, final ClickListener clickListener) {
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true for a tap's
                // up event, which is the signal onInterceptTouchEvent uses to fire onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Read at press time through the outer instance so it sees the list set by the
                // latest touch, not the constructor argument.
                RecyclerView list = RecyclerTouchListener.this.recyclerView;
                if (list == null || clickListener == null) return;
                View child = list.findChildViewUnder(e.getX(), e.getY());
                // Rows without an adapter position (NO_POSITION) get no callback.
                if (child != null && list.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                    clickListener.onLongClick(child, list.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null
                && rv.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Always false, so the list keeps handling the gesture itself.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
