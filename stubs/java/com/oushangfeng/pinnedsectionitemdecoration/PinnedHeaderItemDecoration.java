/*
 * Stand-in for PinnedSectionItemDecoration 1.3 (com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration):
 * draws the header of the section at the top of the list over the rows, bound by the list's own
 * adapter; the next header pushes it up as it arrives. Taps on the pinned header go to the
 * header click listener and not to the rows below it.
 */
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerType;
    private final OnHeaderClickListener headerClickListener;
    private RecyclerView parent;
    private RecyclerView.Adapter adapter;
    private RecyclerView.ViewHolder header;
    private int headerPosition = RecyclerView.NO_POSITION;
    private final Rect headerRect = new Rect();

    private PinnedHeaderItemDecoration(Builder builder) {
        this.headerType = builder.headerType;
        this.headerClickListener = builder.headerClickListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        listenTo(parent);
        headerPosition = RecyclerView.NO_POSITION;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        while (position >= 0 && adapter.getItemViewType(position) != headerType) {
            position--;
        }
        if (position < 0) {
            return;
        }
        if (header == null || this.adapter != adapter) {
            this.adapter = adapter;
            header = adapter.createViewHolder(parent, headerType);
        }
        adapter.bindViewHolder(header, position);

        View view = header.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST), 0,
                params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition > position && adapter.getItemViewType(childPosition) == headerType) {
                top = Math.min(top, child.getTop() - view.getMeasuredHeight());
                break;
            }
        }
        headerPosition = position;
        headerRect.set(parent.getPaddingLeft(), top, parent.getPaddingLeft() + view.getMeasuredWidth(), top + view.getMeasuredHeight());

        c.save();
        c.translate(headerRect.left, headerRect.top);
        view.draw(c);
        c.restore();
    }

    private void listenTo(RecyclerView parent) {
        if (this.parent == parent) {
            return;
        }
        this.parent = parent;
        final GestureDetector detector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (headerClickListener != null) {
                    headerClickListener.onHeaderClick(header.itemView, header.itemView.getId(), headerPosition);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (headerClickListener != null) {
                    headerClickListener.onHeaderLongClick(header.itemView, header.itemView.getId(), headerPosition);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (headerClickListener != null) {
                    headerClickListener.onHeaderDoubleClick(header.itemView, header.itemView.getId(), headerPosition);
                }
                return true;
            }
        });
        // A gesture that starts on the pinned header is the header's: the other touch listeners
        // are asked to let it go, and it is taken whether it reaches here through interception
        // or as the active listener.
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private boolean onHeader;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onHeader = headerPosition != RecyclerView.NO_POSITION && headerRect.contains((int) e.getX(), (int) e.getY());
                    if (onHeader) {
                        rv.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (onHeader) {
                    detector.onTouchEvent(e);
                }
                return onHeader;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
            }
        });
    }

    public static class Builder {

        private final int headerType;
        private OnHeaderClickListener headerClickListener;

        public Builder(int headerType) {
            this.headerType = headerType;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener headerClickListener) {
            this.headerClickListener = headerClickListener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
