/*
 * Shows the attachments of one fax job in a list that supports dragging and swiping. The job is
 * loaded from the database using the id in the intent, and its item list becomes both `items` and
 * the adapter's data. Dragging a row rotates the `order` values between the start and drop
 * positions and saves each changed row. A left swipe removes the row from the adapter and deletes
 * it from the database. The screen opens already in action mode, and ending that mode triggers
 * back handling. The `pickMode`, `inActionMode` and `refreshEnabled` flags are shared by the
 * callbacks and decide when pull-to-refresh is toggled and when the floating button shows.
 */
package com.gartaza.faxlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaza.faxlib.MySwipeRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import fax.app.ApiManager;
import fax.app.FileUtils;

import java.util.ArrayList;

import base.ColorIds;
import app.fax.LayoutIds2;
import app.fax.ResourceIds;
import base.ViewIds;

import app.fax.ui.DragSelectAdapter;
import app.fax.ui.ItemListener;
import app.fax.ui.ItemViewBinder;
import app.fax.ui.DocumentViewHolder;

import model.FaxJob;
import model.Attachment;
import model.FaxJobTable;

public class OrderableListActivity extends AppCompatActivity {
    static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(OrderableListActivity.class);
    /**
     * True when the intent's pick_mode extra is set. It keeps the floating button hidden in every
     * action-mode state and stops a long click from starting action mode.
     */
    boolean pickMode;
    TextView emptyView;
    private MySwipeRefreshLayout swipeRefresh;
    private DragListView dragListView;
    private ListSwipeHelper.OnSwipeListenerAdapter swipeListener;
    DragSelectAdapter adapter;
    ItemViewBinder itemBinder;
    /**
     * Boxed, so onCreate must assign it before any drag, swipe or action-mode callback unboxes it.
     * While it is false, none of those callbacks changes the refresh layout's enabled state.
     */
    private Boolean refreshEnabled;
    /**
     * Mirrors whether the contextual action mode is open; it is set only through
     * setActionModeActive.
     */
    boolean inActionMode = false;
    String emptyText = "";
    FloatingActionButton fab;
    FaxJob faxJob;
    /**
     * The same list is handed to the adapter. The drag handler reads and rewrites order values
     * through it by position.
     */
    private ArrayList<Attachment> items;
    /**
     * Entering the mode switches the adapter to selection and suspends pull-to-refresh. Leaving it
     * undoes both and then runs back handling, so closing the mode also leaves the screen.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            adapter.setSelectionMode(true);
            if (refreshEnabled) {
                swipeRefresh.setEnabled(false);
            }
            setActionModeActive(true);

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(String.format("%s - %s",
                    getString(ResourceIds.actionModeTitle),
                    getString(ResourceIds.actionModeSubtitle)));
            // Returning false reports that the menu was not changed.
            return false;

        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No contextual item is handled, so every click is left unconsumed.
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.setSelectionMode(false);
            if (refreshEnabled) {
                swipeRefresh.setEnabled(true);
            }
            setActionModeActive(false);

            // Runs after the adapter and flags are restored, so ending the mode is always followed
            // by the activity's back handling.
            OrderableListActivity.this.onBackPressed();
        }
    };

    /**
     * Must run after items holds the job's attachments and dragListView has been found, because
     * the adapter is built from items here. The empty view is checked once now and again on each
     * onChanged, which is the whole-set notification. Item-range notifications go to observer
     * methods that are not overridden here.
     */
    private void initList() {
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        dragListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new DragSelectAdapter(items, itemBinder);

        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView();
            }
        });
        updateEmptyView();

    }


    /**
     * Treats a null list the same as an empty one. INVISIBLE rather than GONE keeps the view's
     * layout space when there are items.
     */
    void updateEmptyView() {
        if (adapter.getItemList() == null)
            emptyView.setVisibility(View.VISIBLE);
        else {
            if (adapter.getItemList().size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the FaxJob whose ID equals jobId, or null from querySingle when no row matches.
     */
    FaxJob loadFaxJob(String jobId) {
        return new Select().from(FaxJob.class).where(FaxJobTable.ID.eq(jobId)).querySingle();
    }

    /**
     * Also records the flag that the drag, swipe and long-click handlers check. In pick mode the
     * button stays hidden whatever the state. Otherwise it is hidden while the mode is active and
     * shown again when the mode ends.
     */
    public void setActionModeActive(boolean enabled) {
        inActionMode = enabled;
        if (pickMode) {
            fab.hide();
        } else {
            if (enabled) {
                fab.hide();

            } else {
                fab.show();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityOrderableList);
        // Starts as an empty list so the screen has data without a job id. It is replaced by the
        // job's attachments when the extra holds an id.
        items = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("ARG_FAXJOB_ID")) {
            String jobId = intent.getStringExtra("ARG_FAXJOB_ID");
            if (jobId != null) {
                faxJob = loadFaxJob(jobId);
                items = (ArrayList) faxJob.getItems();
            }
        }
        // Read before setActionModeActive first runs at the end of onCreate, because that method
        // and the long-click check depend on it.
        pickMode = intent.getBooleanExtra("pick_mode", false);
        log.debug("standard mode");
        Log.d("aaa", "item click non isPickMode");

        itemBinder = new ItemViewBinder();
        // Both tap paths read the Attachment stored in the row view's tag. They open it through
        // FileUtils.showFile with this activity and a fixed request code.
        itemBinder.setListener(new ItemListener<DocumentViewHolder>() {
            @Override
            public void onItemDetails(DocumentViewHolder vh, View view) {
                Attachment attachment = (Attachment) vh.itemView.getTag();
                FileUtils.showFile(OrderableListActivity.this, attachment, 7777);
                Log.d("setresult", "item click non isPickMode onItemDetails");
            }

            @Override
            public void onItemClicked(DocumentViewHolder vh, View view) {
                Attachment attachment = (Attachment) vh.itemView.getTag();
                FileUtils.showFile(OrderableListActivity.this, attachment, 7777);
            }

            @Override
            public boolean onItemTouch(DocumentViewHolder vh, View v, MotionEvent event) {
                return false;
            }

            @Override
            public boolean onItemLongClicked(DocumentViewHolder vh, View view) {
                Log.d("setresult", "item click non isPickMode onItemTouch");
                // Starts action mode only outside pick mode and only when no mode is open.
                // Returning false leaves the long press unconsumed.
                if (!pickMode && !inActionMode) {
                    startActionMode(actionModeCallback);
                }
                return false;
            }
        });


        swipeRefresh = (MySwipeRefreshLayout) findViewById(ViewIds.swipeRefreshLayout);
        dragListView = (DragListView) findViewById(ViewIds.dragListView);
        // Adds 300 px of padding below the last row. With clipToPadding off, rows still draw in
        // that band while scrolling.
        dragListView.getRecyclerView().setPadding(0, 0, 0, 300);
        dragListView.getRecyclerView().setClipToPadding(false);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Pull-to-refresh starts disabled and stays so here. That makes every refreshEnabled check
        // below skip its toggle.
        refreshEnabled = false;
        swipeRefresh.setEnabled(refreshEnabled);
        emptyView = (TextView) findViewById(ViewIds.emptyView);
        emptyView.setText(emptyText);
        emptyView.setVisibility(View.INVISIBLE);
        fab = (FloatingActionButton) findViewById(ViewIds.listFab);
        if (pickMode) {
            fab.hide();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Refresh is paused for the length of a drag and resumed when the drag ends. This happens
        // only when refresh is on and action mode is off, since action mode already holds refresh
        // off.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                if (refreshEnabled && !inActionMode) {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onItemDragEnded(final int fromPosition, final int toPosition) {
                if (refreshEnabled && !inActionMode) {
                    swipeRefresh.setEnabled(true);
                }
                // A drop at the starting position saves nothing.
                if (fromPosition != toPosition) {
                    for (int i = 0; i < items.size(); i++) {
                    }
                    // Both references are taken before any order value changes.
                    final Attachment item = items.get(fromPosition);
                    final Attachment target = items.get(toPosition);

                    // shift the order values between the two positions and save each changed item
                    if (toPosition < fromPosition) {
                        long temp = target.order;
                        for (int i = toPosition; i < fromPosition; i++) {
                            final Attachment current = items.get(i);

                            current.order = items.get(i + 1).order;
                            // Each changed row is written in its own database transaction.
                            ApiManager.database.executeTransaction(new ITransaction() {
                                @Override
                                public void execute(DatabaseWrapper wrapper) {
                                    current.update(wrapper);
                                }
                            });
                        }
                        item.order = temp;

                        ApiManager.database.executeTransaction(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper wrapper) {
                                item.update(wrapper);
                            }
                        });
                    } else {
                        long temp = target.order;
                        for (int i = toPosition; i > fromPosition; i--) {
                            final Attachment current = items.get(i);
                            current.order = items.get(i - 1).order;
                            ApiManager.database.executeTransaction(new ITransaction() {
                                @Override
                                public void execute(DatabaseWrapper wrapper) {
                                    current.update(wrapper);
                                }
                            });
                        }
                        item.order = temp;
                        ApiManager.database.executeTransaction(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper wrapper) {
                                item.update(wrapper);
                            }
                        });

                    }
                    for (Attachment attachment : items) {
                        System.out.println(String.format("%s - %s order: %d", attachment.faxJobId, attachment.title, attachment.order));
                    }
                }
            }
        });

        swipeRefresh.setScrollingView(dragListView.getRecyclerView());
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, ColorIds.colorAccent));
        // The refresh gesture loads nothing; it only clears the spinner 2000 ms later.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2000L);
            }

        });
        // A swipe pauses and resumes refresh under the same conditions as a drag.
        swipeListener = new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
                if (refreshEnabled && !inActionMode) {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
                if (refreshEnabled && !inActionMode) {
                    swipeRefresh.setEnabled(true);
                }
                // Only a left swipe removes a row; other directions change nothing. The Attachment
                // comes from the swipe item's tag and is removed from the adapter at its current
                // position. Its row is then deleted in a transaction.
                if (swipedDirection == ListSwipeItem.SwipeDirection.LEFT) {
                    final Attachment swiped = (Attachment) item.getTag();
                    int position = dragListView.getAdapter().getPositionForItem(swiped);
                    dragListView.getAdapter().removeItem(position);
                    ApiManager.database.executeTransaction(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper wrapper) {
                            swiped.delete(wrapper);
                        }
                    });
                }
            }
        };
        dragListView.setSwipeListener(swipeListener);
        initList();
        // The screen opens in action mode. With inActionMode now true, long clicks cannot start a
        // second mode, and ending this one runs back handling.
        startActionMode(actionModeCallback);
    }
}
