package app.fax;

import java.util.ArrayList;

import app.fax.ui.SearchableItem;

/**
 * Receives a selected item's user id and tag, and the full loaded list.
 */
public interface FaxListCallback {
    void onItemSelected(String userId, String tag);

    void onListLoaded(ArrayList<SearchableItem> items);
}
