/*
 * Drives a draggable RecyclerView list whose items can be filtered by text and selected while in a
 * selection mode. setItems stores one list as both the full set and the shown set, and hands it to
 * the base drag adapter. The nested filter builds a narrower list from the full set and swaps it
 * into the base adapter. Row creation and binding go to a ViewBinder, which gets the current
 * selection mode on every bind and can read selectedItems.
 */
package app.fax.ui;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * T must both answer text queries and supply a numeric id for each item.
 */
public class DragSelectAdapter <T extends Searchable & IdentifiedItem, U extends DragItemAdapter.ViewHolder> extends DragItemAdapter<T, U> implements Filterable {
    List<T> visibleItems;
    List<T> allItems;
    private DragSearchFilter searchFilter = new DragSearchFilter();
    HashSet<T> selectedItems = new HashSet<>();
    ViewBinder<T, U> binder;
    boolean selectionMode = false;

    public DragSelectAdapter(ArrayList<T> items, ViewBinder<T, U> binder) {
        // Stable ids come from getUniqueItemId, so each item's getItemId should be distinct and
        // unchanging across filtering and reordering.
        setHasStableIds(true);
        this.binder = binder;

        setItems(items);
    }

    public HashSet<T> getSelectedItems() {
        return this.selectedItems;
    }

    @Override
    public U onCreateViewHolder(ViewGroup parent, int viewType) {
        U holder = binder.createViewHolder(this, parent);
        return holder;
    }

    public void removeSelected() {
        List<T> items = getItemList();
        for (T item : selectedItems) {
            items.remove(item);
        }
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean isSelection) {
        // Changing the mode drops any selection and rebinds all rows so the binder can switch
        // their layout; setting the same mode again keeps the selection as it is.
        if (selectionMode != isSelection) {
            selectionMode = isSelection;
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    public void setItems(ArrayList<T> items) {
        this.allItems = items;
        this.visibleItems = items;
        setItemList(items);
        selectedItems.clear();
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).getItemId();
    }

    @Override
    public void onBindViewHolder(U holder, int position) {
        super.onBindViewHolder(holder, position);

        T item = mItemList.get(position);
        binder.bindView(this, holder, item, selectionMode);
    }

    private class DragSearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query is lowercased once here, so Searchable.matches always receives a lowercase
            // query; for example "Inv" is tested as "inv".
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // An empty query publishes the full list object itself, not a copy.
            if (filterString.isEmpty()) {
                results.values = allItems;
                results.count = allItems.size();
            } else {
                List<T> searchItems = new ArrayList<T>();

                for (T item : allItems) {
                    if (item.matches(filterString)) {
                        searchItems.add(item);
                    }
                }
                results.values = searchItems;
                results.count = searchItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            Log.d("TAG", String.format("constraint: %s, result count: %d", charSequence.toString(), filterResults.count));

            visibleItems = (List<T>) filterResults.values;
            setItemList(visibleItems);
            notifyDataSetChanged();
        }
    }
}
