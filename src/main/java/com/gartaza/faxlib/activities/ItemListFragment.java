/*
 * Lists the fax jobs from FaxRepository in a RecyclerView that shares a ViewSwitcher with a status
 * text, and filters them from a search action in the options menu. onAttach must run before
 * onCreate, because onCreate builds the adapter with the listener taken from the host. The adapter
 * then outlives the views: onCreateView attaches it, and a data observer calls updateViewSwitcher
 * each time it reports a full change. The search listeners pass every query to the adapter's
 * filter. Expanding or collapsing the search swaps the status text between the search-empty and
 * list-empty messages.
 */
package com.gartaza.faxlib.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.ResourceIds;
import core.ViewIds;
import app.fax.ui.SearchableItem;

import com.gartaza.faxlib.FaxRepository;

import model.FaxJob;

public class ItemListFragment extends Fragment {

    /**
     * Stays 1 when the fragment has no arguments. onCreateView makes a linear list for 1 or less
     * and a grid for anything larger.
     */
    private int columnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach. The adapter keeps its own reference, which it
     * received in onCreate.
     */
    private OnListFragmentInteractionListener listener;
    ItemAdapter adapter;
    TextView statusText;
    SearchView searchView;
    ViewSwitcher viewSwitcher;

    public ItemListFragment() {
    }

    /**
     * The column count travels in the arguments under "column-count"; onCreate reads the same key back.
     */
    public static ItemListFragment newInstance(int columnCount) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Reports every menu selection as handled without acting on it. The search item is driven
        // by the expand listener set in onCreateOptionsMenu.
        return true;
    }

    /**
     * A ViewSwitcher shows one of its two children, and getNextView returns the hidden one, so
     * showNext runs only when the hidden child is the one wanted. For example, if the adapter is
     * empty and the list is showing, the next view is the status text, and the switcher flips to
     * it. If the status text is already showing, the next view is the list, and nothing happens.
     * This makes the call safe to repeat.
     */
    void updateViewSwitcher() {
        if (this.adapter.getItemCount() == 0) {

            if (ViewIds.statusTextId == viewSwitcher.getNextView().getId()) {
                viewSwitcher.showNext();
            }
        } else {
            if (ViewIds.recyclerViewId == viewSwitcher.getNextView().getId()) {
                viewSwitcher.showNext();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws rather than carrying on with a null listener, which onCreate hands to ItemAdapter.
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }

        // Without this, the system never calls onCreateOptionsMenu, and the search action is never
        // added.
        this.setHasOptionsMenu(true);

        List<FaxJob> items = FaxRepository.getItems();
        adapter = new ItemAdapter(getActivity(), items, listener);
        // Only onChanged is overridden, so item-range notifications from the adapter do not update
        // the switcher.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateViewSwitcher();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuRes.searchMenu, menu);
        MenuItem searchItem = menu.findItem(ViewIds.searchMenuItemId);

        // If the menu lacks the search item, searchView stays null and no search listeners are
        // installed.
        if (searchItem == null) {
            Log.d("aaa", "cannot find action search");
            return;
        }

        searchView = (SearchView) searchItem.getActionView();
        // Keeps the query field expanded inside the action view instead of shrinking it to an
        // icon.
        searchView.setIconifiedByDefault(false);


        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                statusText.setText(ResourceIds.emptyListText);
                // Clears the query without submitting it, and resets the empty-list message for
                // the unfiltered list.
                searchView.setQuery("", false);
                View v = ItemListFragment.this.getActivity().getCurrentFocus();
                // Hiding the keyboard needs the window token of a focused view, so the step is
                // skipped when nothing has focus.
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) ItemListFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                statusText.setText(ResourceIds.emptySearchText);
                item.getActionView().requestFocus();
                InputMethodManager imm = (InputMethodManager) ItemListFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the keyboard so that it shows for the search field that just took focus.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting returns true, so SearchView takes no default submit action after
                // filtering.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. Returning false leaves SearchView's default handling
                // in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.itemListLayout, container, false);
        View fragmentView = view.findViewById(ViewIds.recyclerViewId);

        viewSwitcher = (ViewSwitcher) view.findViewById(ViewIds.viewSwitcherId);
        statusText = (TextView) view.findViewById(ViewIds.statusTextId);

        // If the layout's list view is not a RecyclerView, no adapter is attached, but the
        // switcher is still updated below.
        if (fragmentView instanceof RecyclerView) {
            Context context = fragmentView.getContext();
            RecyclerView recyclerView = (RecyclerView) fragmentView;
            // For example, newInstance(3) gives a three-column grid, while 0 or 1 gives a vertical
            // list.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        // Relies on viewSwitcher being set above and on adapter being set in onCreate.
        updateViewSwitcher();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the fragment's reference to the host. The adapter built in onCreate still holds
        // the one it was given.
        listener = null;
    }

    /**
     * The host activity must implement this, or onAttach throws. Selections arrive as a list of
     * SearchableItem.
     */
    public interface OnListFragmentInteractionListener {
        void onItemsSelected(ArrayList<SearchableItem> items);
    }
}
