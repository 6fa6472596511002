package app.fax;

import java.util.ArrayList;

import app.fax.ui.SearchableItem;

/**
 * Receives a picked fax number and its name, or the list of numbers picked at once.
 */
public interface FaxListCallback {
    void onItemSelected(String number, String name);

    void onListLoaded(ArrayList<SearchableItem> items);
}
