/*
 * Generic over the holder type V and the item type T; bindHolder also receives whether the row is
 * checked.
 */
package app.fax.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Makes and fills the rows of a SelectableAdapter.
 */
public interface AdapterBinder<V, T> {
    V createHolder(LayoutInflater inflater, ViewGroup parent);

    void bindHolder(V holder, T item, Boolean checked);
}
