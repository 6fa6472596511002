/*
 * Shows stored fax messages newest first and lets the user open, search, multi-select delete or
 * delete all of them, keeping the screen in step with the local database and with broadcasts of
 * new arrivals. The in-memory list `messages` is shared with MessageAdapter and mirrored by
 * `messagesById`, keyed by message id; each path that adds or removes messages updates both and
 * then tells the adapter. onCreate wires the views, registers the broadcast receiver and calls
 * refreshAllData(true), which shows database contents and then asks MessageRepository for server
 * data, reloading when that returns anything. Deletes and read flags are written as transactions
 * on ApiManager.dbExecutor.
 */
package com.gartaza.faxlib.activities;

import com.google.common.collect.ImmutableMap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.ResourceIds;
import app.fax.ViewIds;
import app.fax.ui.MessageAdapter;

import broadcast.ActionReceiver;
import broadcast.BroadcastRegistrar;
import broadcast.Receiver;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import fax.app.ApiManager;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import fax.app.MessageRepository;
import fax.app.MessageStore;
import fax.app.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.view.MenuItemCompat;

import model.FaxMessage;
import model.FaxMessageTable;

import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

public class ActivityMessages extends AppCompatActivity
{
    final static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ActivityMessages.class);
    final static String className = ActivityMessages.class.getName();

    Toolbar toolbar;
    MessageAdapter messageAdapter;
    ListView messageList;
    TextView emptyView;
    /**
     * Backing list handed to MessageAdapter in onCreate; it is only assigned there and afterwards
     * cleared and refilled in place, so the adapter keeps working on this same object.
     */
    List<FaxMessage> messages;
    /**
     * Index of `messages` by id, kept in step with the list so deletes can find a message and
     * broadcast merges can skip ids already shown.
     */
    HashMap<Long, FaxMessage> messagesById;
    private SwipeRefreshLayout refreshLayout;
    SearchView searchView;

    /**
     * Logs the click and reports it handled by returning true.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            logger.debug("onmenuitemclick");

            return true;
        }
    };

    /**
     * Reads every FaxMessage ordered by date, newest first, and replaces the contents of both the
     * list and the map before asking the adapter to reload. Synchronized on the activity, so two
     * calls through this method cannot interleave their clear-and-refill.
     */
    synchronized void loadMessagesFromDb()
    {
        List<FaxMessage> storedMessages = new Select().from(FaxMessage.class)
                .orderBy(OrderBy.fromProperty(FaxMessageTable.date).descending()).queryList();

        logger.debug(String.format("db message count : %d", storedMessages.size()));
        Log.d("abc", String.format("db message count : %d", storedMessages.size()));

        // Cleared and refilled rather than reassigned, because the adapter holds this exact list.
        messages.clear();
        messages.addAll(storedMessages);
        messagesById.clear();
        // If two rows share an id, the map keeps the later one in date order while both stay in
        // the list.
        for (FaxMessage message : messages)
        {
            messagesById.put(message.id, message);
        }
        messageAdapter.reloadItems();
    }

    /**
     * Start time of the last server request; null until the first one, so the first call is never
     * throttled.
     */
    Date lastRefreshTime = null;

    /**
     * Always shows database contents first. It then starts a server load unless forced is false
     * and the last request started within the window given by DateFormatter.add(lastRefreshTime,
     * 1). For example, a swipe made inside that window only hides the spinner. onCreate passes
     * true to bypass the window; the swipe listener passes false.
     */
    void refreshAllData(boolean forced)
    {
        try
        {
            loadMessagesFromDb();

            logger.debug("refreshAllData : forced: {}", forced);
            if (!forced)
            {
                // skip the server request when the last one was started recently
                if (lastRefreshTime != null && DateFormatter.add(lastRefreshTime, 1).after(new Date()))
                {
                    // The swipe gesture has already shown the spinner, and no request will clear
                    // it on this path.
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }

            // Stamped before the request starts, so the window counts from the start of a request
            // and applies even if that request fails.
            lastRefreshTime = new Date();

            refreshLayout.setRefreshing(true);


            MessageRepository.loadMessages(this, SessionManager.getSession(), new ApiCallback<List<FaxMessage>>() {
                @Override
                public void onResult(ApiResponse<List<FaxMessage>> response)
                {
                    // Cleared for every outcome, success or failure.
                    refreshLayout.setRefreshing(false);

                    logger.debug("loadMessageAsync finished");

                    if (response.isSuccess())
                    {
                        // A failed or empty result leaves the list as it was loaded from the
                        // database above.
                        if (response.getData().size() > 0)
                        {
                            loadMessagesFromDb();
                        }
                    }
                }
            });
        }
        catch (Exception x)
        {
            // Any failure, including one from the database read, is only logged; nothing is shown
            // to the user.
            logger.error(x.getMessage());
        }

    }

    /**
     * Request 1001 is the details screen, which may return an id to delete; request 1103 only
     * fetches the session again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data.hasExtra("delete_message_id"))
                {
                    Long deleteMessageId = data.getLongExtra("delete_message_id", -1);

                    // An id that is no longer listed is ignored.
                    if (messagesById.containsKey(deleteMessageId))
                    {
                        final FaxMessage message = messagesById.get(deleteMessageId);
                        // Removed from the list and the map first so the row disappears at once;
                        // the database delete runs as a transaction on dbExecutor.
                        messages.remove(message);
                        messagesById.remove(message.id);
                        ApiManager.dbExecutor.executeTransaction(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper wrapper)
                            {
                                message.delete(wrapper);
                            }
                        });
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else if (requestCode == 1103)
        {
            logger.debug("InAppActivity_INTENT");
            if (resultCode == Activity.RESULT_OK)
            {
                SessionManager.getSession();
            }
        }
    }

    /**
     * Before leaving, marks every listed message read, writing each in its own transaction, then
     * saves an empty list to MessageStore through the application context.
     */
    @Override
    public void onBackPressed()
    {
        for (final FaxMessage message : messages)
        {
            message.read = true;
            ApiManager.dbExecutor.executeTransaction(new ITransaction() {
                @Override
                public void execute(DatabaseWrapper wrapper)
                {
                    message.update(wrapper);
                }
            });
        }

        MessageStore.save(ApiManager.getInstance().getContext(), new ArrayList<FaxMessage>());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityMessages);

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SessionManager.getSession();

        // Instantiate message list view
        messageList = (ListView) findViewById(ViewIds.messagesList);
        messages = new java.util.ArrayList<FaxMessage>();
        messagesById = new HashMap<Long, FaxMessage>();
        messageAdapter = new MessageAdapter(this, messages);
        messageList.setAdapter(messageAdapter);
        {
            // Swipe refreshes go through the throttle, unlike the forced load at the end of
            // onCreate.
            refreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.swipeRefresh);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh()
                {
                    try
                    {
                        refreshAllData(false);
                    }
                    catch (Exception x)
                    {
                        logger.error(x.getMessage());
                    }

                }
            });
        }



        // In modal multiple-choice mode a long press starts the action mode driven by the listener
        // below, while a plain tap still opens the details screen.
        messageList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Opens the details screen with request code 1001, which onActivityResult matches
                // to apply a delete, and marks the message read in memory and in the database.
                final FaxMessage message = (FaxMessage) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(ActivityMessages.this, ActivityMessageDetails.class);

                intent.putExtra("message", message);
                startActivityForResult(intent, 1001);

                message.read = true;

                ApiManager.dbExecutor.executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper wrapper)
                    {
                        message.update(wrapper);
                    }
                });
                // Redraws the rows so the new read state shows at once.
                messageAdapter.notifyDataSetChanged();
            }
        });

        messageList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked)
            {
                if (checked)
                {
                    messageAdapter.selectPosition(position);
                }
                else
                {
                    messageAdapter.deselectPosition(position);
                }

                int count = messageAdapter.getSelectedItems().size();
                actionMode.setTitle(ApiManager.getInstance().getString(ResourceIds.selectedCountFormat, count));
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
            {
                MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(MenuRes.messagesActionMode, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
            {
                // False: the menu needs no change after it is created.
                return false;
            }

            // Delete removes each selected message from the database, the list and the map, clears
            // the selection, shows a toast and refreshes the rows. The action mode closes whether
            // or not anything was selected.
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
            {
                if (menuItem.getItemId() == ViewIds.actionDelete)
                {
                    int count = messageAdapter.getSelectedItems().size();

                    if (count > 0)
                    {
                        for (FaxMessage sm : messageAdapter.getSelectedItems())
                        {

                            {
                                ApiManager.dbExecutor.executeTransaction(new ITransaction() {
                                    @Override
                                    public void execute(DatabaseWrapper wrapper)
                                    {
                                        sm.delete(wrapper);
                                    }
                                });
                            }

                            messages.remove(sm);
                            messagesById.remove(sm.id);
                        }
                        messageAdapter.clearSelection();

                        Toast.makeText(ActivityMessages.this, ResourceIds.deletedToast, Toast.LENGTH_SHORT).show();

                        // searchView is created in onCreateOptionsMenu, so this depends on the
                        // options menu having been built; an active query is applied again to the
                        // shortened list.
                        if (!searchView.getQuery().toString().isEmpty())
                        {
                            messageAdapter.getFilter().filter(searchView.getQuery());
                        }

                        messageAdapter.notifyDataSetChanged();
                    }

                    actionMode.finish();
                }

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode)
            {
                // Leaving the action mode by any route drops the adapter's selection.
                messageAdapter.clearSelection();
            }
        });

        emptyView = (TextView) findViewById(ViewIds.emptyText);
        messageList.setEmptyView(emptyView);

        PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Registered here and unregistered in onDestroy.
        broadcastRegistrar.register(this);

        // Forced, so the first load always contacts the server.
        refreshAllData(true);
    }

    /**
     * Installs a new SearchView as the search item's action view. Expanding it swaps the
     * empty-list text for the search variant and shows the keyboard; collapsing it restores the
     * text, clears the query and hides the keyboard.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.messagesMenu, menu);

        final MenuItem searchItem = menu.findItem(ViewIds.actionSearch);

        searchView = new SearchView(getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionView(searchItem, searchView);

        searchView.setIconifiedByDefault(false);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                emptyView.setText(ResourceIds.emptyListText);
                // Clearing the query changes the text, which reaches onQueryTextChange and resets
                // the adapter filter to an empty query.
                searchView.setQuery("", false);

                View view = ActivityMessages.this.getCurrentFocus();
                if (view != null)
                {
                    InputMethodManager imm = (InputMethodManager) ActivityMessages.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {

                emptyView.setText(ResourceIds.searchEmptyText);
                item.getActionView().requestFocus();

                InputMethodManager imm = (InputMethodManager) ActivityMessages.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                return true;  // Return true to expand action view
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                messageAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Every change re-filters, so a submit only repeats the filter already applied.
                messageAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();

        broadcastRegistrar.unregister(this);
    }

    /**
     * Home goes through onBackPressed, so messages are marked read on the way out; delete-all asks
     * for confirmation first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        else if (id == ViewIds.actionDeleteAll)
        {
            DialogHelper.showChoiceDialog(this, "", ApiManager.getInstance().getString(ResourceIds.deleteAllConfirmation), DialogHelper.ButtonType.OK_CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // On OK each message is deleted in its own transaction, then the list and the
                    // map are emptied; Cancel does nothing.
                    for (FaxMessage message : messages)
                    {
                        ApiManager.dbExecutor.executeTransaction(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper wrapper)
                            {
                                message.delete(wrapper);
                            }
                        });
                    }
                    messages.clear();
                    messagesById.clear();

                    messageAdapter.notifyDataSetChanged();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
        }

        // Also passed to the superclass after an item is handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        logger.debug("onResume");
    }

    /**
     * Receives newly arrived messages as a parcelable list under "simple_messages". Those not
     * listed yet are appended, and the list is re-sorted.
     */
    ActionReceiver<ArrayList<FaxMessage>> refreshReceiver = new ActionReceiver<ArrayList<FaxMessage>>("com.gartaza.extrafax.refresh_message")
    {
        @Override
        protected ArrayList<FaxMessage> parse(Bundle extras)
        {
            return extras.getParcelableArrayList("simple_messages");
        }

        // Ids already shown are skipped, and the whole list is re-sorted with
        // MessageRepository.dateComparator so new arrivals land in date order. An empty payload
        // changes nothing, and true is returned in every case.
        @Override
        public boolean handle(Context context, ArrayList<FaxMessage> payload)
        {
            logger.debug("BROADCAST_REFRESH_MESSAGE");

            if (payload.size() > 0)
            {
                for (FaxMessage sm : payload)
                {
                    if (messagesById.containsKey(sm.id))
                    {
                        continue;
                    }
                    messagesById.put(sm.id, sm);
                    messages.add(sm);
                }

                Collections.sort(messages, MessageRepository.dateComparator);

                messageAdapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    /**
     * Field initializers run in textual order, so refreshReceiver must be declared above this map
     * or it would still be null here.
     */
    Map<String, Receiver> receiversByAction = ImmutableMap.<String, Receiver>builder()
            .put(refreshReceiver.getAction(), refreshReceiver)
            .build();
    /**
     * onCreate registers through this registrar and onDestroy unregisters through it.
     */
    BroadcastRegistrar broadcastRegistrar = new BroadcastRegistrar(receiversByAction);
}
