/*
 * Shows the stored favorites in a list and keeps the database in step with changes made there.
 * Rows come from loadFavorites in ascending sortOrder, and onCreateView builds the row listener,
 * add button, drag and swipe handlers before setUpList hands the favorites list to the adapter. In
 * normal mode a row tap offers details or a new fax, a long press starts a contextual delete mode,
 * and the reorder action turns on dragging and left-swipe deletion; every database write goes to
 * ApiManager.taskRunner as a DbTask. In pick mode a row tap returns the favorite's numbers to the
 * host activity and finishes it. The details screen is opened with request code 101, and its
 * result reloads the list.
 */
package app.fax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;
import app.database.DbSession;
import app.db.Order;
import app.db.Query;
import app.fax.ui.DragSelectAdapter;
import app.fax.ui.ItemListener;
import app.fax.ui.FavoriteViewHolder;
import app.fax.ui.ListItemBinder;
import app.fax.ui.SearchableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.model.FavoriteColumns;
import app.model.FavoriteItem;
import models.FavouriteEntry;
import app.transaction.DbTask;
import com.gartaza.faxlib.CreateFaxJobActivity;
import com.gartaza.faxlib.MySwipeRefreshLayout;
import com.gartaza.faxlib.activities.ActivityFavoriteDetails;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import fax.app.ApiManager;
import fax.app.DialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FavoritesFragment extends androidx.fragment.app.Fragment {
    final static Logger LOG = LoggerFactory.getLogger(ActivityFavoriteDetails.class);
    /**
     * Argument key written by newInstance and read back in onCreateView.
     */
    static String pickModeKey = "pick_mode";
    /**
     * Rows in display order; index i matches position i for the drag handler, and the list is
     * prepended by the add dialog and refilled by onActivityResult.
     */
    private ArrayList<FavoriteItem> favorites;
    FloatingActionButton addButton;
    SearchView searchView;
    ListItemBinder rowBinder;
    TextView emptyView;
    /**
     * Filled in onCreate and restored whenever the search field collapses.
     */
    String defaultEmptyText = "";
    DragSelectAdapter adapter;
    /**
     * True while the contextual selection mode runs and while the search field is expanded; row
     * taps and long presses are ignored while it is set.
     */
    boolean actionModeActive = false;
    /**
     * Set from the arguments in onCreateView before any listener can read it.
     */
    boolean pickMode;

    private DragListView listView;
    private MySwipeRefreshLayout refreshLayout;
    /**
     * Read unboxed by the action mode, drag and swipe callbacks, so it has to be assigned in
     * onCreateView before any of them run.
     */
    private Boolean refreshEnabled;
    /**
     * Built in onCreateView; attached to the list only by the reorder action and detached by the
     * done action, so swipe deletion works only in between.
     */
    private ListSwipeHelper.OnSwipeListenerAdapter swipeListener;

    /**
     * Lowest sortOrder comes first, which is why a new favorite takes one less than the first
     * row's order to appear on top.
     */
    static List<FavoriteItem> loadFavorites(){
        return new Query()
                .from(FavoriteItem.class)
                .orderBy(Order.asc(FavoriteColumns.sortOrder).build())
                .list();
    }

    public static FavoritesFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag travels in the fragment arguments, so onCreateView reads the same value after the
     * fragment is recreated.
     */
    public static FavoritesFragment newInstance(boolean pickMode) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putBoolean(pickModeKey, pickMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs favorites, rowBinder and emptyView set first, which is why onCreateView calls it last.
     */
    private void setUpList(){
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new DragSelectAdapter<>(favorites, rowBinder);
        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);

        // onChanged fires on notifyDataSetChanged, as after a reload or an add, and re-evaluates
        // the empty text.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }
        });
        updateEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Opens the contextual delete mode; the item falls through to super rather than returning
        // true here.
        if(itemId == ViewIds.selectAction){
            getActivity().startActionMode(actionCallback);
        }
        else if(itemId == ViewIds.reorderAction){
            // Enabling drag together with the swipe listener lets rows be reordered by drag and
            // deleted by a left swipe; invalidating the menu lets it be rebuilt.
            listView.setDragEnabled(true);
            listView.setSwipeListener(swipeListener);
            getActivity().invalidateOptionsMenu();
            return true;
        }
        else if(itemId == ViewIds.doneAction) {
            listView.setDragEnabled(true);
            // Detaching the swipe listener ends swipe deletion.
            listView.setSwipeListener(null);
            getActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Contextual mode for multi-select deletion, started from the select action or a long press
     * outside pick mode.
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(MenuRes.actionModeMenu, menu);
            // Selection mode on the adapter, and setActionMode(true) hides the add button and
            // blocks row taps until the mode ends.
            adapter.setSelectionMode(true);
            if(refreshEnabled) refreshLayout.setEnabled(false);
            setActionMode(true);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if(item.getItemId() == ViewIds.deleteAction) {
                // Each selected favorite is deleted in its own DbTask; the rows leave the adapter
                // right after the tasks are handed over.
                for (final FavoriteItem favorite : (HashSet<FavoriteItem>) adapter.getSelectedItems()) {
                    ApiManager.taskRunner.execute(new DbTask() {
                        @Override
                        public void run(DbSession session) {
                            favorite.delete(session);
                        }
                    });
                }
                adapter.removeSelected();
                // Finishing the mode runs onDestroyActionMode, which turns selection off and
                // brings the add button back.
                mode.finish();
                return true;
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reverses every change made in onCreateActionMode.
            adapter.setSelectionMode(false);
            if(refreshEnabled) refreshLayout.setEnabled(true);
            setActionMode(false);
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the empty text when the adapter has no list or a list of size zero; otherwise it is
     * kept invisible so the rows show.
     */
    void updateEmptyState(){
        if(adapter.getItemList() != null) {
            if (adapter.getItemList().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The search field sets this same flag. While search is expanded, taps and long-presses on
     * rows do nothing. In pick mode the button stays hidden, as onCreateView leaves it.
     */
    public void setActionMode(boolean actionMode) {
        actionModeActive = actionMode;
        // Pick mode wins: the button stays hidden whatever actionMode is; otherwise it is hidden
        // only while selecting or searching.
        if(pickMode){
            addButton.hide();
        }
        else if(actionMode){
            addButton.hide();
        }
        else {
            addButton.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("favoritesfragement onActivityResult");
        Log.d("setresult", "favoritesfragement onActivityResult");
        Log.d("setresult", String.format("requestCode: %d, RESULT_OK: %b (%d), data: %s", requestCode, resultCode == Activity.RESULT_OK, resultCode, data == null ? "is null" : data.toString()));

        // 101 is the request code used for every launch of the details screen, which may have
        // renamed, edited or deleted the favorite.
        if (101 == requestCode) {
            Log.d("setresult", "onActivityResult INTENT_ACTIVITY_FAVORITE_DETAILS onActivityResult");
            // Contents are replaced in place, keeping the same list object that setUpList passed
            // to the adapter.
            favorites.clear();
            favorites.addAll(loadFavorites());
            // searchView is set in onCreateOptionsMenu; a non-empty query is applied again so a
            // reload does not drop the active filter.
            String query = searchView.getQuery().toString();
            if(!query.isEmpty()) {
                adapter.getFilter().filter(query);
            }
            adapter.notifyDataSetChanged();
            Log.d("setresult", "favoritesfragement notifyDataSetChanged");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The default empty text is the format resource filled with the detail string.
        defaultEmptyText = ApiManager.getStrings().format(ResourceIds.emptyListFormat, ApiManager.getStrings().getString(ResourceIds.emptyListDetail));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuRes.favoritesMenu, menu);
        // Pick mode offers no multi-select, so the select action is hidden.
        if(pickMode) {
            menu.findItem(ViewIds.selectAction).setVisible(false);
        }
        MenuItem searchItem = menu.findItem(ViewIds.searchAction);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing undoes the expand step: default empty text, cleared query, action
                // flag off, and the keyboard hidden if a view still has focus.
                emptyView.setText(defaultEmptyText);
                // Passing false clears the text without submitting; the text change still reaches
                // onQueryTextChange, which filters with an empty query.
                searchView.setQuery("", false);
                setActionMode(false);
                View v = getActivity().getCurrentFocus();
                if(v!=null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                // While searching, an empty list means no match, so a search-specific text is
                // shown.
                emptyView.setText(ResourceIds.searchEmptyText);
                // Setting the action flag while the field is open blocks row taps and long presses
                // and hides the add button.
                FavoritesFragment.this.setActionMode(true);
                item.getActionView().requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                LOG.debug(String.format("onQueryTextChange %s", query));
                // Filtering runs on every keystroke; returning false leaves the SearchView's own
                // handling in place.
                adapter.getFilter().filter(query);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                LOG.debug(String.format("onQueryTextSubmit %s", query));
                adapter.getFilter().filter(query);
                // Returning true marks the submit as handled, so the SearchView takes no further
                // action on it.
                return true;
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.favoritesLayout, container, false);


        // Missing arguments fall back to normal mode.
        pickMode = false;
        Bundle args = getArguments();
        if (args != null) {
            pickMode = args.getBoolean(pickModeKey, false);
        }

        LOG.debug("standard mode");
        Log.d("aaa", "item click non isPickMode");
        ItemListener<FavoriteViewHolder> listener = new ItemListener<FavoriteViewHolder>() {
            @Override
            public boolean onItemTouch(FavoriteViewHolder holder, View view, MotionEvent motionEvent) {
                return false;
            }
            @Override
            public void onItemDetails(FavoriteViewHolder holder, View view) {
                // The row's tag is read as its FavoriteItem, and that object is put into the
                // Intent for the details screen.
                FavoriteItem  item = (FavoriteItem)holder.itemView.getTag();
                Intent intent = new Intent(getActivity(), ActivityFavoriteDetails.class);
                intent.putExtra("favourite", item);
                intent.putExtra("is_pick_mode", pickMode);
                startActivityForResult(intent, 101);
                Log.d("setresult", "item click non isPickMode onItemDetails");
            }

            @Override
            public boolean onItemLongClicked(FavoriteViewHolder holder, View view) {
                Log.d("setresult", "item click non isPickMode onItemTouch");
                // Nothing happens in pick mode or when selection or search is already active.
                if(!pickMode && !actionModeActive) {
                    getActivity().startActionMode(actionCallback);
                }
                return false;
            }

            @Override
            public void onItemClicked(FavoriteViewHolder holder, View view) {
                if(!actionModeActive) {
                    if (!pickMode) {
                        Log.d("aaa", "item click non isPickMode onItemClicked");
                        final FavoriteItem item = (FavoriteItem)holder.itemView.getTag();
                        // The order of these options fixes the indexes the switch below tests: 0
                        // details, 1 new fax, 2 cancel.
                        CharSequence[] items = {
                                getResources().getString(ResourceIds.optionDetails),
                                getResources().getString(ResourceIds.optionNewFax),
                                getResources().getString(ResourceIds.optionCancel)
                        };
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(getActivity(), ActivityFavoriteDetails.class);
                                        intent.putExtra("favourite", item);
                                        intent.putExtra("is_pick_mode", pickMode);
                                        startActivityForResult(intent, 101);
                                        Log.d("setresult", "item click non isPickMode onItemDetails");
                                        break;
                                    case 1:
                                        Intent intentNewFax = new Intent(getActivity(), CreateFaxJobActivity.class);
                                        // Every stored entry becomes a SearchableItem of phone
                                        // number and name, so a favorite with two entries opens
                                        // the fax screen with two destinations.
                                        List<FavouriteEntry> itemNumbers = item.getNumbers();
                                        ArrayList<SearchableItem> destinations = new ArrayList<>();
                                        for (FavouriteEntry number : itemNumbers) {
                                            destinations.add(new SearchableItem(number.phoneNumber, number.name));
                                        }
                                        intentNewFax.putParcelableArrayListExtra("EXTRA_ARRAY_FAX_NUMBERS", destinations);
                                        startActivity(intentNewFax);
                                        break;
                                    default:
                                        // Index 2, the cancel option, only closes the dialog.
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        alert.create().show();
                    } else {
                        Log.d("aaa", "item click isPickMode on item clicked");
                        // In pick mode a tap hands the favorite's numbers back to the host
                        // activity instead of opening a dialog.
                        FavoriteItem favorite = (FavoriteItem)holder.itemView.getTag();
                        List<FavouriteEntry> itemNumbers = favorite.getNumbers();
                        ArrayList<SearchableItem> destinations = new ArrayList<>();
                        for (FavouriteEntry number : itemNumbers) {
                            destinations.add(new SearchableItem(number.phoneNumber, number.name));
                        }
                        // A favorite with no numbers returns nothing and the screen stays open.
                        if (destinations.size() > 0) {
                            Intent data = new Intent();
                            data.putParcelableArrayListExtra("numbers", destinations);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }
                    }
                }
            }

        };
        rowBinder = new ListItemBinder();
        rowBinder.setItemListener(listener);

        refreshLayout = rootView.findViewById(ViewIds.refreshLayoutId);
        listView = rootView.findViewById(ViewIds.listViewId);
        // A 300 pixel bottom padding with clipping off lets rows scroll into the padded area
        // instead of being cut off at its edge.
        listView.getRecyclerView().setPadding(0, 0, 0, 300);
        listView.getRecyclerView().setClipToPadding(false);
        listView.getRecyclerView().setVerticalScrollBarEnabled(true);

        // refreshEnabled gates every later enable and disable of the refresh layout; starting
        // false, the layout stays disabled.
        refreshEnabled = false;
        refreshLayout.setEnabled(refreshEnabled);

        emptyView = rootView.findViewById(ViewIds.emptyViewId);
        emptyView.setText(defaultEmptyText);
        // Stays invisible until setUpList calls updateEmptyState.
        emptyView.setVisibility(View.INVISIBLE);

        addButton = rootView.findViewById(ViewIds.addButtonId);
        // Pick mode hides the button from the start, and setActionMode keeps it hidden.
        if(pickMode){
            addButton.hide();
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ApiManager.getStrings().getString(ResourceIds.newFavoriteTitle);
                String message = ApiManager.getStrings().getString(ResourceIds.newFavoriteMessage);
                String hintText = ApiManager.getStrings().getString(ResourceIds.newFavoriteHint);
                DialogHelper.showPlainTextInputDialog(getActivity(), title, message, hintText, "", new DialogHelper.InputValidator() {
                    @Override
                    public boolean isValid(String input) {
                        // The trimmed name must be shorter than 255 characters, so 254 is the
                        // longest accepted.
                        return input.trim().length() < 255;
                    }
                }, new DialogHelper.DialogActionListener() {
                    @Override
                    public boolean shouldDismissOnClick() {
                        return true;
                    }

                    @Override
                    public void onConfirm(AlertDialog dialog, String input) {
                        input = input.trim();
                        final FavoriteItem favorite = new FavoriteItem();
                        favorite.name = input;
                        // Example for the order set next: if the first favorite has sortOrder 5
                        // the new one gets 4, and with no favorites it gets 0.
                        favorite.createdAt = new Date();
                        // New favourites go on top, so they take an order below the first one's.
                        favorite.sortOrder = favorites.isEmpty() ? 0 : favorites.get(0).sortOrder - 1;
                        // The insert is handed to ApiManager.taskRunner; the list and adapter are
                        // updated after that call returns.
                        ApiManager.taskRunner.execute(new DbTask() {
                            @Override
                            public void run(DbSession session) {
                                favorite.insert(session);
                            }
                        });
                        // Index 0 matches the lowest sortOrder just given, keeping the list in
                        // loadFavorites order.
                        favorites.add(0, favorite);

                        adapter.setItems(favorites);
                        adapter.notifyDataSetChanged();

                        // The new favorite opens straight in the details screen under request code
                        // 101, so its result reloads the list from the database.
                        Intent intent = new Intent(getActivity(), ActivityFavoriteDetails.class);
                        intent.putExtra("favourite", favorite);
                        intent.putExtra("is_pick_mode", pickMode);
                        startActivityForResult(intent, 101);
                        Log.d("setresult", "startActivityForResult INTENT_ACTIVITY_FAVORITE_DETAILS");
                    }

                    @Override
                    public void onCancel(AlertDialog dialog) {
                    }
                });
            }
        });
        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                // The refresh layout is disabled during a drag so its pull gesture does not
                // compete with it, and enabled again when the drag ends.
                if(refreshEnabled && !actionModeActive) {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                if(refreshEnabled && !actionModeActive) {
                    refreshLayout.setEnabled(true);
                }
                // A drop at the start position writes nothing.
                if (fromPosition != toPosition) {
                    // shift the sort orders of the items between both positions and store them
                    final FavoriteItem fromItem = favorites.get(fromPosition);
                    final FavoriteItem toItem = favorites.get(toPosition);
                    long order = toItem.sortOrder;
                    // Moving up, rows from toPosition to fromPosition - 1 take the order of the
                    // row after them and the dragged row takes the old target order: rows at
                    // positions 0, 1, 2 with orders 10, 20, 30 and fromPosition 2, toPosition 0
                    // end with 20, 30, 10.
                    if(toPosition < fromPosition){
                        order = toItem.sortOrder;
                        for(int i = toPosition; i < fromPosition; ++i) {
                            final FavoriteItem item = favorites.get(i);
                            item.sortOrder = favorites.get(i+1).sortOrder;
                            // Each changed row is saved by its own DbTask.
                            ApiManager.taskRunner.execute(new DbTask() {
                                @Override
                                public void run(DbSession session) {
                                    item.update(session);
                                }
                            });
                        }
                        fromItem.sortOrder = order;
                        ApiManager.taskRunner.execute(new DbTask() {
                            @Override
                            public void run(DbSession session) {
                                fromItem.update(session);
                            }
                        });
                    }
                    else{
                        // Moving down, rows from toPosition down to fromPosition + 1 take the
                        // order of the row before them: orders 10, 20, 30 at positions 0, 1, 2
                        // with fromPosition 0, toPosition 2 end with 30, 10, 20.
                        order = toItem.sortOrder;
                        for(int i = toPosition; i > fromPosition; --i) {
                            final FavoriteItem item = favorites.get(i);
                            item.sortOrder = favorites.get(i-1).sortOrder;
                            ApiManager.taskRunner.execute(new DbTask() {
                                @Override
                                public void run(DbSession session) {
                                    item.update(session);
                                }
                            });
                        }
                        fromItem.sortOrder = order;
                        ApiManager.taskRunner.execute(new DbTask() {
                            @Override
                            public void run(DbSession session) {
                                fromItem.update(session);
                            }
                        });
                    }
                }
            }
        });

        // Loaded before setUpList, which hands this list to the adapter.
        favorites = new ArrayList<FavoriteItem>(loadFavorites());
        refreshLayout.setScrollingView(listView.getRecyclerView());
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), ColorIds.progressColor));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only shows the spinner and hides it after 2000 milliseconds; nothing is
                // reloaded.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        swipeListener = new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
                if(refreshEnabled && !actionModeActive) {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
                if(refreshEnabled && !actionModeActive) {
                    refreshLayout.setEnabled(true);
                }
                // a swipe to the left deletes the favorite
                if (swipedDirection == ListSwipeItem.SwipeDirection.LEFT) {
                    // The swiped row is found by its tag, removed from the adapter at its current
                    // position, then deleted from the database; swipes in other directions change
                    // nothing.
                    final FavoriteItem favorite = (FavoriteItem) item.getTag();
                    int index = listView.getAdapter().getPositionForItem(favorite);
                    listView.getAdapter().removeItem(index);
                    ApiManager.taskRunner.execute(new DbTask() {
                        @Override
                        public void run(DbSession session) {
                            favorite.delete(session);
                        }
                    });
                }
            }
        };
        // Runs last because the adapter needs favorites and rowBinder, and the empty check needs
        // emptyView.
        setUpList();
        return rootView;

    }
}
