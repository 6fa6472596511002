/*
 * Base ListView adapter that filters items by text and tracks checked items across filtering.
 * Subclasses supply createHolder and bindHolder through AdapterBinder. getView recycles holders
 * through the view tag and passes each visible item with its checked state. Positions index
 * visibleItems, the current filter result, while checks are kept per item in a map, so they
 * survive a change of filter.
 */
package app.fax.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import views.BaseViewHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SelectableAdapter<T extends Searchable, V extends BaseViewHolder> extends BaseAdapter implements Filterable, AdapterBinder<V, T> {
    static final Logger LOG = LoggerFactory.getLogger(SelectableAdapter.class);

    List<T> items;
    List<T> visibleItems;
    Context context;
    private SelectableSearchFilter searchFilter = new SelectableSearchFilter();

    LayoutInflater inflater;
    /**
     * The map is keyed by item, so checking depends on the item's equals and hashCode; unchecking
     * removes the entry, so this class only ever stores true.
     */
    HashMap<T, Boolean> checked;
    boolean filtered;

    public SelectableAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
        this.visibleItems = items;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checked = new HashMap<>();
    }

    public void check(T item) {
        // Items hidden by the current filter are ignored, so only a visible item can be checked
        // this way.
        if (visibleItems.contains(item)) {
            checked.put(item, true);
            notifyDataSetChanged();
        }
    }

    public void clearChecked() {
        checked.clear();
        notifyDataSetChanged();
    }

    public List<T> getCheckedItems() {
        List<T> result = new ArrayList<>();

        // Result order follows HashMap iteration, not list order.
        for (Map.Entry<T, Boolean> entry : checked.entrySet()) {
            if (entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public boolean isChecked(int position) {
        T item = visibleItems.get(position);

        if (checked.containsKey(item)) {
            return checked.get(item);
        }
        return false;
    }

    public void checkAt(int position) {
        T item = visibleItems.get(position);
        checked.put(item, true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    @Override
    public Object getItem(int i) {
        return visibleItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V holder;
        View view = convertView;

        if (view == null) {
            holder = createHolder(inflater, parent);
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            holder = (V) view.getTag();
        }

        T item = visibleItems.get(position);
        Boolean isChecked = isChecked(position);

        // A null entry is logged and its row is returned unbound, so a recycled view may still
        // show an earlier item.
        if (item != null) {
            bindHolder(holder, item, isChecked);
        } else {
            LOG.error(String.format("cannot get data at: %d", position));
        }
        return view;
    }

    public void uncheckAt(int position) {
        T item = visibleItems.get(position);
        checked.remove(item);

        notifyDataSetChanged();
    }

    public void reset() {
        // Drops any filter result and all checks, and shows the full list again without running
        // the filter.
        this.visibleItems = items;
        checked.clear();
        notifyDataSetChanged();
    }

    private class SelectableSearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query is passed on unchanged, so case handling is up to each item's matches;
            // SearchableItem lowercases it itself.
            String filterString = charSequence.toString();
            FilterResults results = new FilterResults();

            // An empty query yields the full list object, not a copy.
            if (filterString.isEmpty()) {
                results.values = items;
                results.count = items.size();
            } else {
                List<T> searchItems = new ArrayList<T>();

                for (T item : items) {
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
            // This is set for every published result, including an empty query that restores the
            // full list.
            filtered = true;
            visibleItems = (List<T>)filterResults.values;
            notifyDataSetChanged();
        }

    }
}
