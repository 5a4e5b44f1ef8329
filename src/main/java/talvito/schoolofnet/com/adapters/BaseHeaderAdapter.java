package talvito.schoolofnet.com.adapters;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter for sectioned lists whose rows are section headers (type 1) or items (type 2).
 * Subclasses register a layout per type in addItemTypes, which runs from the constructor. In a
 * grid, header rows take the whole width.
 */
public abstract class BaseHeaderAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

    /**
     * Matches the header type that PinnedHeaderEntity rows carry; items use 2.
     */
    public static final int TYPE_HEADER = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseHeaderAdapter(List<T> data) {
        super(data);
        // This runs inside the superclass constructor, before the subclass's field initializers
        // and constructor body. addItemTypes must not rely on them.
        addItemTypes();
    }

    protected abstract void addItemTypes();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager has to be set on the RecyclerView before the adapter is attached, or
        // no span lookup is installed.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 columns, a header spans 3 and each item spans 1, so headers sit alone
                    // on their row.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Redraws the list. Download callbacks and worker threads call this too, so off the main
     * thread the redraw is posted to it.
     */
    public void update() {
        // Only the main looper may touch the RecyclerView; any other thread posts instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
