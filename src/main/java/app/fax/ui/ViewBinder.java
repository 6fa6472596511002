/*
 * Lets one DragSelectAdapter serve different row types: one method makes a holder, the other fills
 * it for an item and the selection mode.
 */
package app.fax.ui;

import android.view.ViewGroup;

import com.woxthebox.draglistview.DragItemAdapter;

/**
 * Makes and fills the rows of a DragSelectAdapter.
 */
public interface ViewBinder<T extends Searchable & IdentifiedItem, U extends DragItemAdapter.ViewHolder> {
    U createViewHolder(DragSelectAdapter<T, U> adapter, ViewGroup parent);

    void bindView(DragSelectAdapter<T, U> adapter, U holder, T item, boolean selectMode);
}
