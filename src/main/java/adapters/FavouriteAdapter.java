/*
 * Lists a favourite's entries in a ListView, each row showing the name, or the number when the
 * name is empty, above the number. A Filter swaps the shown list for the entries that match the
 * typed text, and reload puts the full list back; both replace only the reference and never change
 * the caller's list. Selection is kept apart from the shown list, in an insertion-ordered set of
 * entries, so it survives a search.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import fax.app.CountryLoader;
import models.FavouriteEntry;

/**
 * The numbers of one favourite (ActivityFavoriteDetails): the label over the fax number, a search
 * filter and the rows the multi-choice mode has selected. It shows the caller's list itself, or
 * the rows of the last search.
 */
public class FavouriteAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final List<FavouriteEntry> entries;
    /**
     * Either the same list object as entries or a list built by the last filter run; getCount,
     * getItem and the selection methods all index into it.
     */
    private List<FavouriteEntry> shown;
    /**
     * Holds entries, not positions, so a row selected before a search stays selected after it, and
     * selecting the same entry twice adds nothing.
     */
    private final LinkedHashSet<FavouriteEntry> selected = new LinkedHashSet<>();
    private CountryLoader countryLoader;

    public FavouriteAdapter(Context context, List<FavouriteEntry> entries) {
        this.inflater = LayoutInflater.from(context);
        this.entries = entries;
        this.shown = entries;
    }

    /** Shows the caller's whole list again. */
    public void reload() {
        // Does not call notifyDataSetChanged, so the list redraws only when the caller triggers
        // it.
        shown = entries;
    }

    public void setPriceQueryResult(CountryLoader countryLoader) {
        this.countryLoader = countryLoader;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public FavouriteEntry getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the shown list, so it changes when a search changes which
        // rows are shown.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_activated_2, parent, false);
        FavouriteEntry entry = getItem(position);
        TextView title = view.findViewById(android.R.id.text1);
        TextView detail = view.findViewById(android.R.id.text2);
        title.setText(TextUtils.isEmpty(entry.name) ? entry.phoneNumber : entry.name);
        detail.setText(entry.phoneNumber);
        return view;
    }

    public Collection<FavouriteEntry> getSelectedItems() {
        return selected;
    }

    /**
     * The position refers to the shown list, so after a search position 0 is the first match, not
     * the first entry.
     */
    public void selectItem(int position) {
        selected.add(getItem(position));
    }

    public void deselectItem(int position) {
        selected.remove(getItem(position));
    }

    public void clearSelection() {
        selected.clear();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty constraint returns the caller's list itself, so clearing the
                // search acts like reload.
                List<FavouriteEntry> found = entries;
                if (constraint != null && constraint.length() > 0) {
                    found = new ArrayList<>();
                    for (FavouriteEntry entry : entries) {
                        if (entry.matches(constraint.toString())) {
                            found.add(entry);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<FavouriteEntry>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
