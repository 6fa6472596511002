/*
 * Shows a list of fax-number items passed in the intent, and keeps a second set of fax numbers
 * fetched from the server and reloaded at most once a day unless forced. onCreate wires the views,
 * the adapter, selection and swipe handling, then forces the first load; onResume and
 * swipe-to-refresh ask for throttled reloads through refreshAllData, which calls loadFaxNumbers.
 * Pickers started through startForResult share pendingResults with onActivityResult, which routes
 * each result to its handler first and only otherwise checks the fixed request codes. A RESULT_OK
 * carrying "delete_message_id" removes that entry from the list, the id map and the database.
 */
package com.gartaza.faxlib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import androidx.core.view.MenuItemCompat;

import fax.app.ApiManager;
import fax.app.CountryLoader;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import fax.app.PriceQueryHelper;
import common.ResponseCallback;
import fax.app.SessionManager;

import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.PickerResultHandler;
import app.fax.ActivityHost;
import app.fax.ResourceIds;
import core.ViewIds;

import ui.HistoryNumberAdapter;
import app.fax.ui.SearchableItem;

import model.HistoryEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ActivityHistoryDetails extends AppCompatActivity implements ActivityHost {

    /**
     * Stays null until the first successful response; later responses update the same object
     * instead of replacing it.
     */
    CountryLoader numberList = null;
    /**
     * Time of the last load attempt, used by refreshAllData to throttle reloads; null means no
     * load has happened yet.
     */
    Date lastRefresh = null;

    void loadFaxNumbers(){
        // The request object is passed to queryPrice as its last argument, together with the
        // callback that handles the response.
        final FaxNumbersRequest progress = new FaxNumbersRequest(this, ApiManager.getInstance().getString(ResourceIds.faxNumbersParam));
        PriceQueryHelper.queryPrice(ActivityHistoryDetails.this, new ResponseCallback<FaxNumbersResponse>() {
            @Override
            public void onResponse(Boolean success, FaxNumbersResponse result) {
                if(!success){
                    // On failure the user chooses: retry calls loadFaxNumbers again directly, so
                    // it is not throttled, and cancel finishes the activity.
                    DialogHelper.showChoiceDialog(ActivityHistoryDetails.this, "",
                            ApiManager.getInstance().getString(ResourceIds.loadErrorMessage),
                            DialogHelper.ButtonType.RETRY_CANCEL,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadFaxNumbers();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else {
                    if(numberList==null){
                        numberList = new CountryLoader(result);
                    } else {
                        numberList.update(result);
                    }
                }
            }
        }, progress);
    }

    void refreshAllData(boolean forced) {
        try {
            logger.debug("refreshAllData : forced: {}", forced);
            // if forced = true - refresh, otherwise do refresh only if enough time expired
            if (!forced && lastRefresh != null && DateFormatter.addDays(lastRefresh, 1).after(new Date())) {
                return;
            }
            // Set before the request starts, so a failed load still counts toward the throttle
            // window.
            lastRefresh = new Date();
            loadFaxNumbers();
        }  catch (Exception ex) {
            logger.error(ex.getMessage());
        }
    }



    /**
     * The list from the "fax_numbers" extra; the adapter shows this same list, so removing an item
     * here and notifying the adapter updates the screen.
     */
    List<SearchableItem> faxNumbers;
    /**
     * Keyed by entry id; onActivityResult looks up the id from a delete result here to find the
     * object to remove from faxNumbers.
     */
    HashMap<Long, HistoryEntry> entriesById = new HashMap<Long, HistoryEntry>();

    HistoryNumberAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;

    ListView listView;
    Toolbar toolbar;
    TextView statusText;

    /**
     * Set and cleared by the multi-choice callbacks; while true, taps on the name row are ignored
     * and the action views are hidden.
     */
    boolean inActionMode;
    /**
     * While true the list uses CHOICE_MODE_NONE, taps on the name row are ignored and
     * updateActionViews hides the favourite button and the fab.
     */
    boolean selectionDisabled = true;

    LinearLayout nameLayout;
    TextView headerText;
    ImageView favouriteButton;

    FloatingActionButton fab;

    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            logger.info("onmenuitemclick");
            switch (item.getItemId()) {

            }
            return true;
        }
    };


    SearchView searchView;

    static final Logger logger = LoggerFactory.getLogger(ActivityHistoryDetails.class);
    static final String className = ActivityHistoryDetails.class.getName();

    /**
     * Request code to picker handler. SparseArray keeps keys sorted, so keyAt(size - 1) is the
     * highest pending code; both access points lock on this.
     */
    SparseArray<PickerResultHandler> pendingResults;

    /**
     * Registers a picker and starts it. The request code is one above the highest pending one, so
     * with codes 0 and 1 pending the next one gets code 2.
     */
    @Override public int startForResult(PickerResultHandler handler) {
        Intent pickIntent;
        int code;
        // Computing the code, registering the handler and starting the activity under one lock
        // keeps two concurrent calls from getting the same code.
        synchronized (this) {
            code = pendingResults.size() == 0 ? 0 : pendingResults.keyAt(pendingResults.size() - 1) + 1;
            pickIntent = handler.getIntent();
            pendingResults.append(code, handler);
            startActivityForResult(pickIntent, code);
        }
        return code;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override public void onActivityResult(int requestCode, int resultCode,
                                           Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        PickerResultHandler handler;
        synchronized (this) {
            // A matching handler gets the result, is dropped from the map so its code can be
            // reused, and the method returns so the fixed-code checks below never see it.
            handler = pendingResults.get(requestCode);
            if (handler != null) {
                handler.handleResult(resultCode, intent);
                pendingResults.remove(requestCode);
                return;
            }
        }

        // Results for request code 1012 carry a "numbers" list, and each item's name and detail
        // are logged.
        if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
            ArrayList<SearchableItem> numbers = intent.getParcelableArrayListExtra("numbers");

            int count = numbers.size();
            for(int i=0; i<count; ++i){
                SearchableItem
                        number = numbers.get(i);
                logger.info(number.name +" value: "+number.detail);
            }
        }


        if(requestCode == DETAILS_INTENT && resultCode == RESULT_OK){
            if(intent.hasExtra("delete_message_id")){
                // The -1 default is never used, because hasExtra was checked just above;
                // ActivityMessageDetails fills this extra with the message id.
                Long deleteMessageId = intent.getLongExtra("delete_message_id", -1);
                if(entriesById.containsKey(deleteMessageId)){
                    final HistoryEntry deleteEntry = entriesById.get(deleteMessageId);
                    // The entry is removed from the in-memory list and map at once, while the
                    // database delete runs later on ApiManager.executor, off this thread.
                    faxNumbers.remove(deleteEntry);
                    entriesById.remove(deleteEntry.getId());
                    ApiManager.executor.execute(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper database) {
                            deleteEntry.delete(database);
                        }
                    });

                    adapter.notifyDataSetChanged();

                }
            }
        } else if (requestCode == 1103){
            logger.info("InAppActivity_INTENT");
            if (resultCode==RESULT_OK) {
                SessionManager.refresh();
            }
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request code for a details screen; a RESULT_OK under this code can carry a message id to
     * delete.
     */
    static final int DETAILS_INTENT = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.historyDetailsLayout);

        toolbar = (Toolbar)findViewById(ViewIds.toolbarId);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // Must be set before the adapter is built, since the adapter is constructed from this
        // list.
        faxNumbers = intent.getParcelableArrayListExtra("fax_numbers");

        fab = (FloatingActionButton)findViewById(ViewIds.fabId);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        SessionManager.refresh();

        listView = (ListView)findViewById(ViewIds.listViewId);


        // This must exist before any startForResult or onActivityResult call reaches it.
        pendingResults = new SparseArray<PickerResultHandler>();
        // pendingResults is created just before this, so picker results can be handled from here
        // on.
        adapter = new HistoryNumberAdapter(this, faxNumbers);

        listView.setAdapter(adapter);

        headerText = (TextView)findViewById(ViewIds.headerTextId);
        favouriteButton = (ImageView)findViewById(ViewIds.favouriteButtonId);
        nameLayout = (LinearLayout)findViewById(ViewIds.nameLayoutId);

        // favouriteButton and fab must be looked up before this call, as updateActionViews uses
        // both.
        updateActionViews();

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectionDisabled || inActionMode){
                    return;
                }

                String title = ApiManager.getInstance().getString(ResourceIds.editNameTitle);
                String editHint = ApiManager.getInstance().getString(ResourceIds.editNameHint);
                String okText = ApiManager.getInstance().getString(ResourceIds.okText);

                DialogHelper.showTextInputDialog(getHostActivity(), title, editHint, okText, "", new DialogHelper.InputValidator() {
                    @Override
                    public boolean isValid(String text) {
                        String trimText = text.trim();
                        // Accepts text whose trimmed length is below 255, so 254 characters pass
                        // and 255 fail; surrounding spaces do not count.
                        return (trimText.length() < 255);
                    }
                }, new DialogHelper.DialogActionListener() {
                    @Override
                    public boolean shouldDismissOnClick() {
                        return true;
                    }

                    @Override
                    public void onConfirm(AlertDialog dialog, String text) {

                    }

                    @Override
                    public void onCancel(AlertDialog dialog) {

                    }
                });

            }
        });

        nameLayout.setVisibility(View.GONE);


        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.info("edit favourite name");
            }
        });


        swipeRefresh =(SwipeRefreshLayout) findViewById(ViewIds.swipeRefreshId);
        // Swipe-to-refresh starts idle and disabled; once enabled, its listener asks for a
        // throttled refresh with forced=false.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    refreshAllData(false);
                }  catch (Exception ex) {
                    logger.error(ex.getMessage());
                }
            }
        });

        // With selection disabled the list allows no checked items, so the multi-choice listener
        // below is not entered.
        if(selectionDisabled){
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                if(selectionDisabled){
                } else if(inActionMode){

                } else {

                }
            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                if (item.getItemId() == ViewIds.deleteId) {
                    mode.finish(); // Action picked, so close the CAB
                }
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(MenuRes.actionModeMenu, menu);
                inActionMode = true;
                updateActionViews();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Here you can make any necessary updates to the activity when
                // the CAB is removed. By default, selected items are deselected/unchecked.
                adapter.clearSelections();
                inActionMode = false;
                updateActionViews();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Checked positions include header rows while adapter indexes do not; with one
                // header, list position 3 becomes adapter index 2.
                position-=listView.getHeaderViewsCount();
                if (checked) {
                    adapter.select(position);
                } else {
                    adapter.deselect(position);
                }

                // The action bar title shows how many items the adapter has selected after this
                // change.
                int selectedCount = adapter.getSelections().size();
                mode.setTitle(ApiManager.getInstance().format(ResourceIds.selectedCountFormat, selectedCount));
            }
        });

        updateActionViews();

        statusText = (TextView)findViewById(ViewIds.emptyViewId);
        // statusText is shown when the list is empty; the search menu swaps its text between the
        // normal and the search-empty message.
        listView.setEmptyView(statusText);

        PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The first load is forced, so it ignores the one-day throttle.
        refreshAllData(true);
    }

    /**
     * Hides the favourite button and the fab while selection is disabled or action mode is active,
     * and shows them otherwise; called at creation and whenever action mode starts or ends.
     */
    void updateActionViews(){
        if(selectionDisabled || inActionMode){
            favouriteButton.setVisibility(View.GONE);
            fab.hide();
        } else {
            favouriteButton.setVisibility(View.VISIBLE);
            fab.show();
        }
    }


   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(MenuRes.mainMenu, menu);

       MenuItem searchItem  = menu.findItem(ViewIds.searchId);
       // The SearchView is built with the action bar's themed context and set as the search item's
       // action view; not iconified, it shows a text field when expanded.
       searchView = new SearchView(this.getSupportActionBar().getThemedContext());

       MenuItemCompat.setActionView(searchItem, searchView);
       searchView.setIconifiedByDefault(false);

       MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
           @Override
           public boolean onMenuItemActionCollapse(MenuItem item) {

               statusText.setText(ResourceIds.emptyListText);

               // Clearing the query makes the SearchView report an empty text change, so the
               // adapter filter runs with an empty string.
               searchView.setQuery("", false);
               // hide the keyboard
               View view = getCurrentFocus();
               if (view != null) {
                   ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
               }

               return true;
           }
           @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
               statusText.setText(ResourceIds.searchEmptyText);

               item.getActionView().requestFocus();
               ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and every text change both filter the adapter with the current query.
                adapter.getFilter().filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == ViewIds.refreshId) {

                // After confirmation only the adapter is redrawn from the current list; nothing is
                // fetched from the server.
                DialogHelper.showChoiceDialog(this, "", ApiManager.getInstance().getString(ResourceIds.refreshConfirmMessage), DialogHelper.ButtonType.OK_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        adapter.notifyDataSetChanged();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        }
        // The superclass is also called for every item, including home and refresh.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();
        logger.info("onResume");
        // Each resume asks for a throttled reload, so at most one load a day runs unless forced.
        refreshAllData(false);
    }
}
