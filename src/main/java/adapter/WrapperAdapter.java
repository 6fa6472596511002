/*
 * Wraps another FastAdapter adapter through AbstractWrapAdapter, starting from an empty ArrayList
 * of extra items that it never places anywhere.
 */
package adapter;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.AbstractWrapAdapter;

import java.util.ArrayList;

/**
 * Wraps an adapter and shows its rows as they are, adding none of its own.
 */
public class WrapperAdapter<Item extends IItem> extends AbstractWrapAdapter<Item> {
    public WrapperAdapter() {
        super(new ArrayList<Item>());
    }

    @Override
    public boolean shouldInsertItemAtPosition(int position) {
        // Returning false at every position keeps the wrapped adapter's positions unshifted.
        return false;
    }

    @Override
    public int itemInsertedBeforeCount(int position) {
        return 0;
    }
}
