/*
 * Shows and edits the entries of one favourite list, which arrives as the "favourite" extra and is
 * backed by FavouriteEntry rows that carry that favourite's id. onCreate loads the rows into a
 * shared list and an id map, binds them to an adapter, and wires up add, edit, rename,
 * multi-select delete, clear-all, search filtering and CSV import. New numbers from the edit
 * dialog and from an import both pass through saveNumbers. saveNumbers drops duplicates, counts
 * numbers by whether priceQueryResult matches a country, stores them in one async transaction and
 * reloads the list. Prices load through refreshAllData, forced at creation and at most once a day
 * on resume; saveNumbers and importCsv read priceQueryResult, so it must be loaded before they
 * run.
 */
package com.gartaza.faxlib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import fax.app.ApiManager;
import fax.app.CountryLoader;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import helpers.PriceQueryCallback;
import fax.app.PriceQueryHelper;
import helpers.ResultSummary;
import fax.app.SessionManager;

import app.fax.ActivityHost;
import app.fax.ContactNumberDialog;
import app.fax.FaxListCallback;
import core.AppDatabase;
import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.PickerResultHandler;
import app.fax.ResourceIds;
import core.ViewIds;
import adapters.FavouriteAdapter;
import app.fax.ui.SearchableItem;

import app.model.FavoriteItem;
import models.FavouriteColumns;
import models.FavouriteEntry;

public class ActivityFavoriteDetails extends AppCompatActivity implements ActivityHost {

    /**
     * Request code that onActivityResult matches by value; a RESULT_OK reply triggers
     * SessionManager.refresh().
     */
    final static int REQUEST_CODE_IAP = 1103;
    static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ActivityFavoriteDetails.class);
    static final String CLASS_NAME = ActivityFavoriteDetails.class.getName();
    Toolbar toolbar;
    TextView nameView;
    ImageView editNameIcon;
    FavoriteItem favourite;
    boolean isPickMode;
    boolean inActionMode;
    LinearLayout renameLayout;
    String defaultTitle;
    /**
     * Result handlers keyed by request code. startForResult adds them and onActivityResult removes
     * each once its result arrives; both do so while holding the activity's lock.
     */
    SparseArray<PickerResultHandler> activityResultListeners;

    FloatingActionButton addFab;
    /**
     * Loaded entries indexed by database id. Built in onCreate and trimmed by every delete path,
     * so onActivityResult can find an entry from the id extra it receives.
     */
    HashMap<Long, FavouriteEntry> favouritesById;
    FavouriteAdapter favouritesAdapter;
    TextView emptyView;
    ListView listView;
    TextView countView;
    SearchView searchView;
    /**
     * Backing list handed to favouritesAdapter. After onCreate it is only cleared, refilled and
     * trimmed in place, never reassigned.
     */
    List<FavouriteEntry> favourites;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * DBFlow database that saveNumbers uses to run its batch save.
     */
    final DatabaseDefinition database =
            FlowManager.getDatabase(AppDatabase.class);
    private Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            LOG.debug("onmenuitemclick");
            return true;
        }
    };
    /**
     * Country and price lookup created from the first successful price fetch and updated by later
     * ones; null until then.
     */
    CountryLoader priceQueryResult = null;

    /**
     * Time of the last unskipped refresh; refreshAllData compares it with now to skip unforced
     * refreshes within one day.
     */
    Date lastRefreshDate = null;
    boolean refreshPending = false;

    @Override
    public Activity getHostActivity() {return this;}

    /**
     * Turns picked numbers into new FavouriteEntry rows, skipping duplicates. When sourceEntry is
     * given, this is an edit: the replacement row is saved and the old row is deleted afterwards,
     * so an edit is a save-then-delete and never an update.
     */
    void saveNumbers(final FavoriteItem favourite, ArrayList<SearchableItem> numbers,
                     final FavouriteEntry sourceEntry) {

        // Empty input returns before any database work, so no summary dialog appears.
        if (numbers.size() == 0) {
            return;
        }

        // Counters are AtomicIntegers because a plain int incremented in the loop is not
        // effectively final and could not be read inside the success callback.
        AtomicInteger numDuplicates = new AtomicInteger(0);
        AtomicInteger numUnmatchedCountries = new AtomicInteger(0);
        AtomicInteger numMatchedCountries = new AtomicInteger(0);
        Date date = new Date();
        // An edit starts from the old entry's date, so the replacement sorts where the old entry
        // sat in the date-ordered query.
        if (sourceEntry != null) {
            date = sourceEntry.addedDate;
            android.util.Log.d("setresult", date.toString());
        }
        ArrayList<FavouriteEntry> entries = new ArrayList<>();

        // Seeds the duplicate check with trimmed "name;number" keys, for example "Ann;555 123",
        // from the entries the favourite object reports.
        HashSet<String> uniqueEntries = new HashSet<>();
        for (FavouriteEntry entry : favourite.getEntries()) {
            String key = String.format("%s;%s", entry.name.trim(), entry.phoneNumber.trim());
            if (!uniqueEntries.contains(key)) {
                uniqueEntries.add(key);
            }
        }

        for (SearchableItem entry : numbers) {

            // The item's detail field supplies the name and its name field supplies the phone
            // number; onItemSelected builds its item in that order.
            String name = entry.detail.trim();
            String phoneNumber = entry.name.trim();
            String key = String.format("%s;%s", name, phoneNumber);

            // A key already present is skipped, whether it came from an existing entry or from
            // earlier in this batch. If an edit would turn an entry into a copy of another one, it
            // is counted only as a duplicate, and the source row survives because nothing is
            // saved.
            if (uniqueEntries.contains(key)) {
                LOG.debug("skip: " + name);
                numDuplicates.incrementAndGet();
                continue;
            }

            // Recording the key here makes a second copy of the same number within one import
            // count as a duplicate.
            uniqueEntries.add(key);

            FavouriteEntry favouriteEntry = new FavouriteEntry();
            favouriteEntry.setFavourite(favourite);
            favouriteEntry.phoneNumber = phoneNumber;
            favouriteEntry.name = name;
            favouriteEntry.addedDate = date;


            entries.add(favouriteEntry);

            // Every stored entry lands in exactly one of the two counters, so their sum equals the
            // number of rows saved.
            if (!priceQueryResult.findCountry(favouriteEntry.phoneNumber).isValid()) {
                numUnmatchedCountries.incrementAndGet();
            } else {
                numMatchedCountries.incrementAndGet();
            }

            // Each stored entry gets a date one day past the previous one, to keep batch order
            // under the ascending date sort. Starting at D, three new numbers get D, D+1 and D+2;
            // skipped duplicates do not advance the date.
            date = DateFormatter.addDays(date, 1);

        }

        // One batch save of all new entries; it is empty when every number was a duplicate.
        FastStoreModelTransaction trx = FastStoreModelTransaction.saveBuilder(
                FlowManager.getModelAdapter(FavouriteEntry.class))
                .addAll(entries)
                .build();

        database.beginTransactionAsync(trx)
                .success(new Transaction.Success() {
                    @Override
                    public void onSuccess(@NonNull Transaction dbTask) {
                        // The old row is deleted only when at least one replacement row was
                        // stored. The delete is submitted to dbExecutor as its own task, apart
                        // from this transaction.
                        if (sourceEntry != null &&
                                numMatchedCountries.get() + numUnmatchedCountries.get() > 0) {
                            ApiManager.dbExecutor.submit(new ITransaction() {
                                public void execute(DatabaseWrapper wrapper) {
                                    sourceEntry.delete(wrapper);
                                }
                            });
                        }
                        // Rebuilds the shared list from the database in date order instead of
                        // appending, so new rows appear at their dated positions.
                        favourites.clear();
                        List<FavouriteEntry> favouriteEntries = queryFavourites();
                        favourites.addAll(favouriteEntries);
                        favouritesAdapter.reload();
                        favouritesAdapter.notifyDataSetChanged();

                        // The summary combines the matched, duplicate and unmatched counts; an
                        // empty message means no dialog is shown.
                        String message = ResultSummary.summarize(numMatchedCountries.get(),
                                numDuplicates.get(), numUnmatchedCountries.get()
                        );
                        if (!message.isEmpty()) {
                            DialogHelper.showAlert(ActivityFavoriteDetails.this, "", message);
                        }
                    }
                })
                .error(new Transaction.Error() {
                    @Override
                    public void onError(@NonNull Transaction dbTask, @NonNull Throwable throwable) {
                        // A failed save leaves the list as it was and shows only the error text.
                        DialogHelper.showMessage(ActivityFavoriteDetails.this, throwable.getMessage());
                    }
                })
                .build()
                .execute();

    }

    /**
     * Requests prices for the configured destinations through PriceQueryHelper's retrying query,
     * passing 24 * 3600 = 86400 as its final argument.
     */
    void fetchPrices() {
        String destinations = ApiManager.get().getString(ResourceIds.requestDestinations);
        FaxNumbersRequest progress = new FaxNumbersRequest(this, destinations);

        PriceQueryHelper.queryPriceWithRetry(this,
                new PriceQueryCallback() {
                    @Override
                    public void onResult(Boolean success, FaxNumbersResponse result) {
                        // On failure the user can retry, which calls fetchPrices again and loops
                        // while failures continue, or cancel, which closes this screen.
                        if (!success) {
                            DialogHelper.showChoiceDialog(
                                    ActivityFavoriteDetails.this,
                                    "",
                                    ApiManager.get().getString(ResourceIds.loadFailedMessage),
                                    DialogHelper.ButtonType.RETRY_CANCEL,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fetchPrices();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }
                            );
                        } else {
                            // The first success creates the lookup and later successes update that
                            // same object. In both cases the adapter is given it again so rows can
                            // show country data.
                            if (priceQueryResult == null) {

                                priceQueryResult = new CountryLoader(result);
                                favouritesAdapter.setPriceQueryResult(priceQueryResult);
                            } else {
                                priceQueryResult.update(result);
                                favouritesAdapter.setPriceQueryResult(priceQueryResult);
                            }
                        }
                    }
                },
                progress, 24 * 3600);
    }

    /**
     * Rows belonging to the current favourite, oldest date first; saveNumbers assigns dates to fit
     * this order.
     */
    List<FavouriteEntry> queryFavourites() {
        return new Select().from(FavouriteEntry.class)
                .where(FavouriteColumns.FAVOURITE_ID.eq(favourite.getId()))
                .orderBy(OrderBy.fromProperty(FavouriteColumns.DATE).ascending())
                .queryList();
    }

    /**
     * A forced refresh always fetches; an unforced one fetches only if there was no earlier
     * refresh or a full day has passed. With the last refresh at 10:00, a resume at 09:00 next day
     * is skipped, since 10:00 next day is still after now; at 10:01 it fetches.
     */
    void refreshAllData(boolean forced) {
        try {
            LOG.debug("refreshAllData : forced: {}", forced);
            if (!forced && lastRefreshDate != null && DateFormatter.addDays(lastRefreshDate, 1).after(new Date())) {
                return;
            }
            // The time is stored before the fetch starts, so even a failed fetch blocks unforced
            // refreshes for the next day.
            lastRefreshDate = new Date();
            fetchPrices();
        } catch (Exception e) {
            // Errors are logged and swallowed so lifecycle callers never see them.
            LOG.error(e.getMessage());
        }
    }

    /**
     * Hands the loaded price data to the import screen under request code 1002. onActivityResult
     * then reads the file path it returns; priceQueryResult must be non-null here.
     */
    void importCsv() {

        Intent intent = new Intent(this, ImportCSVActivity.class);
        intent.putExtra("PriceQueryResult", priceQueryResult.getData());
        startActivityForResult(intent, 1002);
    }

    /**
     * A null entry opens an empty dialog for adding. Otherwise the dialog is prefilled, and the
     * result goes through saveNumbers with the entry as source, replacing it.
     */
    void showEditDialog(final FavouriteEntry entry) {

        final ContactNumberDialog dialog = new ContactNumberDialog(this, priceQueryResult);

        if (entry != null) {
            dialog.setInitialInput(entry.name);
            dialog.setPhoneNumber(entry.phoneNumber);
        }

        dialog.setListener(new FaxListCallback() {
            @Override
            public void onListLoaded(ArrayList<SearchableItem> contactList) {
                saveNumbers(favourite, contactList, entry);
            }

            @Override
            public void onItemSelected(String phoneNumber, String name) {
                // Confirming an edit without changing name or number returns here, so nothing is
                // saved or deleted.
                if (entry != null) {
                    if (phoneNumber.equals(entry.phoneNumber) && name.equals(entry.name)) {
                        return;
                    }
                }

                // A single pick is wrapped as a one-item list so it takes the same duplicate check
                // and summary path as a bulk load.
                ArrayList<SearchableItem> numbers = new ArrayList<>();
                numbers.add(new SearchableItem(phoneNumber, name));
                onListLoaded(numbers);
            }
        });
        dialog.show();
    }

    /**
     * The add button and the rename icon are hidden while picking or while the selection action
     * mode is open.
     */
    void updateFabVisibility() {
        if (isPickMode || inActionMode) {
            editNameIcon.setVisibility(View.GONE);
            addFab.hide();
        } else {
            editNameIcon.setVisibility(View.VISIBLE);
            addFab.show();
        }
    }

    /**
     * Results are first offered to handlers registered through startForResult, under the same lock
     * that startForResult holds. A claimed request code is removed and returns early, so the fixed
     * codes below see only unclaimed results.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        android.util.Log.d("setresult", String.format("details:  onActivityResult"));
        super.onActivityResult(requestCode, resultCode, intent);
        synchronized (this) {
            PickerResultHandler listener = activityResultListeners.get(requestCode);
            if (listener != null) {
                android.util.Log.d("setresult", String.format("back from onActivityResultListenerSparseArray"));
                listener.handleResult(resultCode, intent);
                activityResultListeners.remove(requestCode);
                return;
            }
        }

        // Code 1012 only logs the returned contacts and stores nothing.
        if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<SearchableItem> contactList = intent.getParcelableArrayListExtra("numbers");
                for (SearchableItem contact : contactList) {
                    LOG.debug(contact.name + " value: " + contact.detail);
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 1001 with a delete id removes that entry from the map, the list and,
                // through dbExecutor, the database. An id not in the map is ignored.
                if (intent.hasExtra("delete_message_id")) {
                    Long entryId = intent.getLongExtra("delete_message_id", -1);
                    if (favouritesById.containsKey(entryId)) {
                        final FavouriteEntry entry = favouritesById.get(entryId);
                        favourites.remove(entry);
                        favouritesById.remove(entry.getId());
                        ApiManager.dbExecutor.submit(new ITransaction() {
                            public void execute(DatabaseWrapper wrapper) {
                                entry.delete(wrapper);
                            }
                        });

                        favouritesAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        } else if (requestCode == REQUEST_CODE_IAP) {
            LOG.debug("InAppActivity_INTENT");
            if (resultCode == Activity.RESULT_OK) {
                SessionManager.refresh();
            }
        } else if (requestCode == 1002 && RESULT_OK == resultCode) {
            ArrayList<SearchableItem> contactList = new ArrayList<>();
            final String csvFile = intent.getStringExtra("numbers_csv_path");
            // Kept outside the try so the finally block can remove the file whether or not parsing
            // succeeded.
            File f = new File(csvFile);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(csvFile), "UTF-8"))) {
                // If parsing throws, the error is shown, contactList stays empty and saveNumbers
                // returns without changes.
                Gson parser = new Gson();
                Type itemsListType = new TypeToken<ArrayList<SearchableItem>>() {
                }.getType();
                contactList = parser.fromJson(reader, itemsListType);
            } catch (Exception e) {
                LOG.error(e.getMessage());
                DialogHelper.showMessage(this, e.getMessage());
            } finally {
                if (f.exists()) f.delete();
            }

            // saveNumbers runs with no source entry, so imported numbers are dated from now and no
            // row is replaced.
            saveNumbers(favourite, contactList, null);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        LOG.debug("onBackPressed");
        android.util.Log.d("setresult", "activity facvorite details onBackPressed");
        // The caller always receives RESULT_OK, whether or not anything changed.
        setResult(Activity.RESULT_OK);//RESULT_OK
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.favouriteDetails);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The favourite must be set before queryFavourites below, because the query filters on its
        // id.
        favourite = getIntent().getParcelableExtra("favourite");
        // Pick mode is read once and defaults to false; it disables editing, renaming and
        // selection for this screen's lifetime.
        isPickMode = getIntent().getBooleanExtra("is_pick_mode", false);
        addFab = (FloatingActionButton) findViewById(ViewIds.addFab);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(null);
            }
        });

        SessionManager.refresh();

        listView = (ListView) findViewById(ViewIds.listView);

        favourites = queryFavourites();

        // Builds the id index from the same list the adapter will display.
        favouritesById = new HashMap<>();
        for (FavouriteEntry entry : favourites) {
            favouritesById.put(entry.getId(), entry);
        }


        // Created before any handler can call startForResult.
        activityResultListeners = new SparseArray<>();

        favouritesAdapter = new FavouriteAdapter(this, favourites);
        listView.setAdapter(favouritesAdapter);

        nameView = (TextView) findViewById(ViewIds.nameView);
        editNameIcon = (ImageView) findViewById(ViewIds.editNameIcon);
        renameLayout = (LinearLayout) findViewById(ViewIds.renameLayout);
        countView = (TextView) findViewById(ViewIds.countView);

        // Sets the initial count text; the observer below keeps it current after each
        // notifyDataSetChanged.
        String formattedString = ApiManager.get().getFormattedString(ResourceIds.entryCountFormat, favouritesAdapter.getCount());
        countView.setText(formattedString);

        favouritesAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                String newText = ApiManager.get().getFormattedString(ResourceIds.entryCountFormat, favouritesAdapter.getCount());
                countView.setText(newText);
            }
        });

        updateFabVisibility();

        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is blocked in pick mode and during selection, matching the hidden edit
                // icon.
                if (isPickMode || inActionMode) return;

                String title = ApiManager.get().getString(ResourceIds.renameTitle);
                String message = ApiManager.get().getString(ResourceIds.renameMessage);
                String hint = ApiManager.get().getString(ResourceIds.renameHint);
                String defaultValue = favourite.name;

                // Accepts any trimmed name shorter than 255 characters, including an empty one;
                // for example, 254 characters pass and 255 fail.
                DialogHelper.InputValidator validator = new DialogHelper.InputValidator() {
                    @Override
                    public boolean isValid(String value) {
                        value = value.trim();

                        if (value.length() >= 255) {
                            return false;
                        }

                        return true;
                    }
                };

                DialogHelper.DialogActionListener actionListener = new DialogHelper.DialogActionListener() {
                    @Override
                    public boolean shouldDismissOnClick() {
                        return true;
                    }

                    @Override
                    public void onConfirm(AlertDialog alertDialog, String value) {
                        // The trimmed name is saved on dbExecutor, and the label changes at once
                        // without waiting for the write.
                        value = value.trim();
                        favourite.name = value;
                        ApiManager.dbExecutor.submit(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper wrapper) {
                                favourite.save(wrapper);
                            }
                        });
                        nameView.setText(favourite.name);
                    }

                    @Override
                    public void onCancel(AlertDialog alertDialog) {

                    }
                };

                DialogHelper.showPlainTextInputDialog(getHostActivity(), title, message, hint, defaultValue, validator, actionListener);
            }
        });

        nameView.setText(favourite.name);

        editNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("edit favourite name");
            }
        });

        // Pull-to-refresh starts off and disabled. Its listener runs an unforced refresh, so it
        // fetches only when a day has passed.
        swipeRefresh = (SwipeRefreshLayout) findViewById(ViewIds.swipeRefresh);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    refreshAllData(false);
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }

            }
        });

        // In pick mode rows cannot be selected; otherwise a long press enters multi-select with
        // the action mode defined below.
        if (isPickMode) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps open the edit dialog only outside pick mode and outside selection.
                if (isPickMode || inActionMode) return;

                FavouriteEntry entry = (FavouriteEntry) parent.getItemAtPosition(position);
                showEditDialog(entry);
            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Delete removes each selected entry from the database through dbExecutor, and
                // from the list and the id map. It then reloads the adapter and reapplies any
                // active search so the filtered view drops the deleted rows.
                if (item.getItemId() == ViewIds.deleteAction) {

                    if (favouritesAdapter.getSelectedItems().size() > 0) {
                        for (final FavouriteEntry entry : favouritesAdapter.getSelectedItems()) {
                            ApiManager.dbExecutor.submit(new ITransaction() {
                                public void execute(DatabaseWrapper wrapper) {
                                    entry.delete(wrapper);
                                }
                            });
                            favourites.remove(entry);
                            favouritesById.remove(entry.getId());
                        }

                        Toast.makeText(ActivityFavoriteDetails.this, ResourceIds.entriesDeletedMessage, Toast.LENGTH_SHORT).show();
                        favouritesAdapter.reload();

                        if (!searchView.getQuery().toString().isEmpty()) {
                            favouritesAdapter.getFilter().filter(searchView.getQuery());
                        }
                        favouritesAdapter.notifyDataSetChanged();
                    }
                    mode.finish();
                }
                // Returns false for every item, after finishing the mode when delete was chosen.
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(MenuRes.selectionMenu, menu);
                // The flag set here gates taps, renaming and the add button until
                // onDestroyActionMode clears it.
                inActionMode = true;
                updateFabVisibility();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection on every exit from the mode, so a later selection
                // starts empty.
                favouritesAdapter.clearSelection();
                inActionMode = false;
                updateFabVisibility();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // List positions count header views but adapter positions do not. With one header,
                // list position 3 is adapter item 2.
                int headerItemCount = listView.getHeaderViewsCount();
                position -= headerItemCount;
                if (checked) {
                    favouritesAdapter.selectItem(position);
                } else {
                    favouritesAdapter.deselectItem(position);
                }
                int count = favouritesAdapter.getSelectedItems().size();
                mode.setTitle(ApiManager.get().getFormattedString(ResourceIds.selectedCountFormat, count));
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false leaves the action menu unchanged.
                return false;
            }
        });

        updateFabVisibility();
        emptyView = (TextView) findViewById(ViewIds.emptyView);

        // Default empty text; search expansion replaces it and search collapse restores it.
        String message = ApiManager.get().getString(ResourceIds.emptyListSubject);
        defaultTitle = ApiManager.get().getFormattedString(ResourceIds.emptyListFormat, message);
        emptyView.setText(defaultTitle);
        listView.setEmptyView(emptyView);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Forced fetch at creation. The onResume that follows runs an unforced refresh that is
        // skipped, since lastRefreshDate was just set.
        refreshAllData(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.favouriteMenu, menu);

        MenuItem searchMenuItem = menu.findItem(ViewIds.searchAction);

        // The SearchView is built in code with the action bar's themed context and installed as
        // the search item's action view.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setIconifiedByDefault(false);
        searchMenuItem.setActionView(searchView);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                emptyView.setText(defaultTitle);
                // Clearing the query fires onQueryTextChange, which hides the count; making the
                // count visible must therefore come after this call.
                searchView.setQuery("", false);
                countView.setVisibility(View.VISIBLE);
                // Hides the keyboard only if some view holds focus.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While searching, an empty list means no match, so the empty view shows the
                // no-results text.
                emptyView.setText(ResourceIds.noSearchResultsMessage);
                item.getActionView().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the keyboard, which shows it when it is hidden as the search opens.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; the count stays hidden while searching and returns
                // on collapse.
                favouritesAdapter.getFilter().filter(newText);
                countView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled by this listener.
                favouritesAdapter.getFilter().filter(query);
                countView.setVisibility(View.GONE);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();


        // Home behaves like back, so the caller also receives RESULT_OK.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == ViewIds.clearAllAction) {
            // After confirmation, each row is deleted through dbExecutor, and the list and map are
            // emptied; the observer then updates the count text.
            DialogHelper.showChoiceDialog(
                    this,
                    "",
                    ApiManager.get().getString(ResourceIds.clearAllConfirmMessage),
                    DialogHelper.ButtonType.OK_CANCEL,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (final FavouriteEntry entry : favourites) {
                                ApiManager.dbExecutor.submit(new ITransaction() {
                                    public void execute(DatabaseWrapper wrapper) {
                                        entry.delete(wrapper);
                                    }
                                });
                            }
                            favourites.clear();
                            favouritesById.clear();
                            favouritesAdapter.notifyDataSetChanged();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
        } else if (itemId == ViewIds.importAction) {
            importCsv();
        }

        // The superclass is also called for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.debug("onResume");
        // Unforced, so prices reload only after a day has passed since the last refresh.
        refreshAllData(false);
    }

    /**
     * New request code is one above the highest key in use, because SparseArray keeps keys sorted
     * and keyAt(size - 1) is the largest; it is 0 when empty. With keys {0, 2} the next code is 3,
     * and codes start again from 0 once all handlers are removed.
     */
    @Override
    public synchronized int startForResult(PickerResultHandler listener) {
        int requestCode = activityResultListeners.size() == 0 ? 0 : activityResultListeners.keyAt(activityResultListeners.size() - 1) + 1;
        Intent intent = listener.getIntent();

        activityResultListeners.append(requestCode, listener);
        startActivityForResult(intent, requestCode);
        return requestCode;
    }
}
