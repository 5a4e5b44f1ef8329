package talvito.schoolofnet.com.models;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of a sectioned list: the item it shows, its row type (1 for a section header, 2 for an
 * item) and the name of the section it belongs to.
 */
public class PinnedHeaderEntity<T> implements MultiItemEntity {

    private final T data;
    private final int itemType;
    private final String pinnedHeaderName;

    /**
     * itemType must be a type the adapter registered in addItemTypes. 1 is
     * BaseHeaderAdapter.TYPE_HEADER.
     */
    public PinnedHeaderEntity(T data, int itemType, String pinnedHeaderName) {
        this.data = data;
        this.itemType = itemType;
        this.pinnedHeaderName = pinnedHeaderName;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getPinnedHeaderName() {
        return pinnedHeaderName;
    }
}
