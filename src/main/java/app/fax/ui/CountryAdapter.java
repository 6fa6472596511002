/*
 * Shows countries in a ListView and filters them by a case-insensitive substring of the name,
 * country code or dial prefix. getView reads the shown list, which is either the caller's list
 * itself or a new list of matches; the caller's list is never changed. The selected country is
 * compared by country code, not by object, so a different Country object with the same code still
 * lights up its row.
 */
package app.fax.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.gartaza.faxlib.Api.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of CountryCodeListActivity: flag and name over the dial prefix and the rate per page. The
 * selected country's row is marked; the search filter matches name, code and prefix.
 */
public class CountryAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final ArrayList<Country> countries;
    /**
     * Positions from getItem and getItemId refer to this list, so they shift after each search.
     */
    private List<Country> shown;
    private Country selectedCountry;

    public CountryAdapter(Context context, ArrayList<Country> countries) {
        this.inflater = LayoutInflater.from(context);
        this.countries = countries;
        this.shown = countries;
    }

    public void setSelectedCountry(Country country) {
        selectedCountry = country;
        // Only the activated flag depends on it, but every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Country getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_activated_2, parent, false);
        Country country = getItem(position);
        TextView title = view.findViewById(android.R.id.text1);
        TextView detail = view.findViewById(android.R.id.text2);
        title.setText(country.name);
        // flagResId goes left of the name; the zeros leave the other three sides without a
        // drawable.
        title.setCompoundDrawablesWithIntrinsicBounds(country.flagResId, 0, 0, 0);
        // With a rate, prefix and rate are joined by two spaces, e.g. prefix +44 and rate 0.10
        // give "+44  0.10"; toPlainString keeps the rate out of exponent form.
        detail.setText(country.rate != null ? country.prefix + "  " + country.rate.toPlainString() : country.prefix);
        // A selected country with no code matches nothing, so no row is activated.
        view.setActivated(selectedCountry != null && selectedCountry.countryCode != null
                && selectedCountry.countryCode.equals(country.countryCode));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Country> found = countries;
                if (constraint != null && constraint.length() > 0) {
                    // The query is lowercased once and contains lowercases each field, so "UNI"
                    // finds "United States".
                    String query = constraint.toString().toLowerCase();
                    found = new ArrayList<>();
                    for (Country country : countries) {
                        if (contains(country.name, query) || contains(country.countryCode, query)
                                || contains(country.prefix, query)) {
                            found.add(country);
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
                shown = (List<Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }
}
