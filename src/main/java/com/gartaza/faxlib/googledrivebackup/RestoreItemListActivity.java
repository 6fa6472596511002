/*
 * Shows a searchable, multi-selectable list of backup entries received in the "data" intent extra,
 * lets the user confirm a restore by tapping an entry, and lets them delete several entries at
 * once from a contextual action mode. onCreate builds a Drive client for the last signed-in Google
 * account, sets up a FastAdapter with selection, filtering and drag support, then sorts the
 * incoming entries and turns each one into a DetailItem. Deleting schedules removal of each
 * selected entry's data and meta files through DriveHelper, removes the items from the adapter and
 * sets the modified flag. onBackPressed returns that flag to the caller as the "modify" extra, and
 * an adapter data observer keeps the empty view in step with the item count.
 */
package com.gartaza.faxlib.googledrivebackup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.DriveHelper;
import app.list.DetailItem;
import app.list.DeleteFileTask;
import app.list.FileEntry;
import app.list.FileInfo;
import app.list.FileMeta;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import fax.app.ApiManager;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import fax.app.SessionManager;

import resources.LayoutIds;
import app.fax.LayoutIdsExtra;
import app.fax.DimenIds;
import app.fax.MenuRes;
import app.fax.ResourceIds;
import resources.ViewIds;

import model.Account;

import adapter.WrapperAdapter;

import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.ISelectionListener;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.ItemFilterListener;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;
import com.mikepenz.fastadapter_extensions.ActionModeHelper;
import com.mikepenz.fastadapter_extensions.UndoHelper;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;
import com.mikepenz.fastadapter_extensions.utilities.DragDropUtil;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialize.holder.StringHolder;
import com.mikepenz.materialize.util.UIUtils;

public class RestoreItemListActivity extends AppCompatActivity implements ItemTouchCallback, ItemFilterListener<DetailItem> {

    /**
     * Current session account, loaded in onCreate before sorting, because both the comparator and
     * the item loop call account.getId().
     */
    public Account account;

    public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(RestoreItemListActivity.class);
    /**
     * Becomes true once a confirmed delete has at least one selected item. It is returned as
     * "modify" when the activity closes.
     */
    public boolean modified;

    /**
     * Placeholder text that is visible only while the adapter holds no items.
     */
    public TextView emptyView;

    public ItemAdapter<DetailItem> itemAdapter;

    public FastAdapter<DetailItem> fastAdapter;
    /**
     * Runs the contextual action mode with the restore_cab menu. DeleteActionModeCallback handles
     * its menu clicks.
     */
    public ActionModeHelper selectionHelper;
    /**
     * Wraps the Drive client. Its executor runs the DeleteFileTask jobs.
     */
    public DriveHelper driveService;
    /**
     * Drag is switched on or off by the search listeners, so items can be reordered only while no
     * filter text is entered.
     */
    public SimpleDragCallback dragCallback;
    /**
     * Checked for null before any Drive deletion starts.
     */
    public GoogleSignInAccount signInAccount;

    /**
     * Uses the adapter's total count, so removing the last remaining item through the delete flow
     * shows the placeholder again.
     */
    public final void updateEmptyView() {
        boolean isEmpty = fastAdapter.getItemCount() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void itemsFiltered(CharSequence constraint, List<DetailItem> filteredItems) {
        // Reports the size read from itemAdapter after filtering, not from the filteredItems
        // argument.
        Toast.makeText(RestoreItemListActivity.this, "filtered items count: " + itemAdapter.getAdapterItemCount(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A drop adds nothing beyond the moves already applied in itemTouchOnMove.
     */
    @Override
    public void itemTouchDropped(int from, int to) {
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is always set. The caller has to read "modify" to know whether any backups
        // were deleted.
        Intent intent = new Intent();
        intent.putExtra("modify", modified);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ORs the light-status-bar flag into the existing flags, so any system UI flags already
        // set are kept.
        findViewById(android.R.id.content).setSystemUiVisibility(findViewById(android.R.id.content).getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_restore_item_list);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        emptyView = (TextView)findViewById(ViewIds.empty_view);

        account = SessionManager.getAccount();
        // Builds the placeholder text by inserting the empty-item label into the empty-list format
        // string.
        emptyView.setText(ApiManager.getInstance().formatString(ResourceIds.empty_list_format,ApiManager.getInstance().getString(ResourceIds.empty_list_item)));

        // Only used at setAdapter, where it wraps fastAdapter before the list receives it.
        WrapperAdapter<DetailItem> fastItemAdapter = new WrapperAdapter<>();

        itemAdapter = ItemAdapter.items();

        signInAccount =
                GoogleSignIn.getLastSignedInAccount(this);

        // The credential asks only for the DRIVE_APPDATA scope, so the client works in the app's
        // own Drive data area.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(signInAccount.getAccount());

        // The client uses the Java net transport and Gson for JSON. The application name is only
        // an identifier sent with requests.
        Drive googleDriveService =
                new Drive.Builder(
                        new NetHttpTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("Drive API Migration")
                        .build();

        driveService = new DriveHelper(googleDriveService);

        fastAdapter = FastAdapter.with(itemAdapter);

        new UndoHelper<>(fastAdapter, new UndoHelper.UndoListener<DetailItem>(){
            @Override
            public void commitRemove(Set<Integer> positions, ArrayList<FastAdapter.RelativeInfo<DetailItem>> removed) {
            }
        });
        // fastadapter 3.3 keeps the selection in an extension, which ActionModeHelper needs at once
        fastAdapter.withSelectable(true);
        // Long clicks open this action mode, and its menu clicks go to DeleteActionModeCallback.
        selectionHelper = new ActionModeHelper(fastAdapter, MenuRes.restore_cab, new DeleteActionModeCallback());
        // Stable ids rely on the distinct identifiers 0..n-1 that the item loop assigns with
        // withIdentifier.
        fastAdapter.setHasStableIds(true);

        fastAdapter.withMultiSelect(true);
        // Together with multi-select, each long click adds an item to the selection instead of
        // replacing it.
        fastAdapter.withSelectOnLongClick(true);

        fastAdapter.withSelectionListener(new ISelectionListener<DetailItem>() {
            @Override
            public void onSelectionChanged(DetailItem item, boolean selected) {
                Log.i("FastAdapter", "SelectedCount: " + fastAdapter.getSelections().size() + " ItemsCount: " + fastAdapter.getSelectedItems().size());
            }

        });

        // The pre-click listener runs before the normal click listener and lets the action mode
        // toggle selection first.
        fastAdapter.withOnPreClickListener(new OnClickListener<DetailItem>(){

            @Override
            public boolean onClick(View v, IAdapter<DetailItem> adapter, DetailItem item, int position) {
                // A null result means the helper did not handle the tap, so it is reported as not
                // consumed and the normal click listener runs.
                Boolean handled = selectionHelper.onClick(item);
                if (handled != null) {
                    return handled;
                }
                return false;
            }
        });

        fastAdapter.withOnClickListener(new OnClickListener<DetailItem>() {
            @Override
            public boolean onClick(View v, IAdapter<DetailItem> adapter, DetailItem item, int position) {
                // While the action mode is open, taps only change the selection and never open the
                // restore dialog.
                if(selectionHelper.isActive()){
                    return false;
                }
                String title = "";
                String message = ApiManager.getInstance().getString(ResourceIds.restore_confirm_message);
                // The confirm listener restores the item's backup for the activity.
                DialogHelper.showTwoButtonAlert(RestoreItemListActivity.this, title, message, new RestoreConfirmListener(RestoreItemListActivity.this, item),new RestoreCancelListener());
                return true;
            }
        });

        fastAdapter.withOnPreLongClickListener(new OnLongClickListener<DetailItem>() {
            @Override
            public boolean onLongClick(View v, IAdapter<DetailItem> adapter, DetailItem item, int position) {
                // The helper starts the action mode, or returns null when none is started. The
                // listener returns true only when a mode exists.
                ActionMode mode = selectionHelper.onLongClick(RestoreItemListActivity.this, position);
                if (mode != null) {
                    // Recolors the action mode bar from a theme attribute, or from the resource
                    // when the attribute is missing.
                    findViewById(ViewIds.action_mode_bar).setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(RestoreItemListActivity.this, LayoutIdsExtra.layoutDialog, DimenIds.dimenPadding));
                }
                return mode != null;
            }
        });

        // ItemFilterPredicate decides which items match the search text. itemsFiltered on this
        // activity is notified after each filter run.
        itemAdapter.getItemFilter().withFilterPredicate(new ItemFilterPredicate());
        itemAdapter.getItemFilter().withItemFilterListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView rv = (RecyclerView) findViewById(ViewIds.recycler_view);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView receives the wrapped adapter, not fastAdapter directly.
        rv.setAdapter(fastItemAdapter.wrap(fastAdapter));

        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), layoutManager.getOrientation()));

        //a Callback which allows us to easily move items
        dragCallback = new SimpleDragCallback(this);
        // Routes drag gestures through dragCallback, which calls itemTouchOnMove on this activity
        // for each move.
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(rv);


        // Restores the adapter state that onSaveInstanceState wrote into the bundle.
        fastAdapter.withSavedInstanceState(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Up arrow is shown, and its press reaches onOptionsItemSelected as android.R.id.home,
        // which behaves like Back.
        getSupportActionBar().setHomeButtonEnabled(false);

        // Without a "data" extra these stay empty, so the list starts empty and the placeholder is
        // shown.
        List<FileEntry> fileList = new ArrayList<>();
        ArrayList<DetailItem> fastItems = new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            fileList = intent.getParcelableArrayListExtra("data");

            // backups of the current account come first, then by owner and name
            Collections.sort(fileList, new Comparator() {
                // Example with current account "A": an entry owned by "A" sorts before one owned
                // by "B". Two entries owned by "B" and "C" compare by owner id, so "B" comes
                // first. Two entries with the same owner fall through to the name comparison.
                public int compare(final Object o1, final Object o2) {
                    FileEntry e1 = (FileEntry)o1;
                    FileEntry e2 = (FileEntry)o2;
                    // Each FileEntry holds a FileInfo in first and a FileMeta in second, and both
                    // are cast here.
                    FileInfo u1 = (FileInfo)e1.first;
                    FileInfo u2 = (FileInfo)e2.first;
                    if(!u1.ownerId.equals(u2.ownerId))
                    {
                        if(u1.ownerId.equals(account.getId()))
                        {
                            return -1;
                        }
                        if(u2.ownerId.equals(account.getId()))
                        {
                            return 1;
                        }
                    }
                    int result = u1.ownerId.compareTo(u2.ownerId);
                    if(result==0)
                        result = u1.name.compareTo(u2.name);
                    return result;
                }
            });

            // Identifiers follow the sorted order, so the first entry after sorting gets 0.
            int idx = 0;

            for(FileEntry e1 : fileList){
                FileInfo fileInfo = (FileInfo)e1.first;
                FileMeta fileMeta = (FileMeta)e1.second;
                boolean isOwnFile = fileInfo.ownerId.equals(account.getId());
                String phoneNumber = fileMeta.phoneNumber;
                String title = ""+fileMeta.title;
                String detail = "";
                // Example: detail "Fax" and subDetail "3 pages" give "Fax (3 pages)". An empty
                // detail with subDetail "3 pages" gives "3 pages".
                if(fileMeta.detail!= null && !fileMeta.detail.isEmpty())
                {
                    detail = ""+fileMeta.detail;
                }
                if(fileMeta.subDetail!= null && !fileMeta.subDetail.isEmpty())
                {
                    if(detail.isEmpty()) {
                        detail += "" + fileMeta.subDetail;
                    }
                    else
                    {
                        detail += " ("+ fileMeta.subDetail+")";
                    }
                }
                String dateTime = "";
                Calendar calendar = Calendar.getInstance();
                // The timestamp is read as milliseconds since the epoch and formatted by
                // DateFormatter.
                calendar.setTimeInMillis(fileMeta.timestamp);
                dateTime = DateFormatter.format(this, calendar.getTime());
                String date = "";
                // When there is no detail text, the formatted date takes the third line and the
                // fourth line stays empty. Otherwise the date goes to the fourth line.
                if(detail.isEmpty()) {
                    detail = dateTime;
                }
                else
                {
                    date = dateTime;
                }
                DetailItem item = new DetailItem();
                item.firstLine = new StringHolder(title);
                item.thirdLine = new StringHolder(detail);
                item.secondLine = new StringHolder(phoneNumber);
                item.fourthLine = new StringHolder(date);
                // The FileInfo kept here supplies dataFileId and metaFileId when the item is
                // deleted.
                item.extras = fileInfo;
                item.actions = fileMeta;
                item.withIdentifier(idx);
                fastItems.add(item);
                idx++;
            }
        }

        // Items are added before the observer is registered, so this insertion does not trigger
        // updateEmptyView.
        itemAdapter.add(fastItems);

        // keep the empty view in sync with the item count
        fastAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyView();
            }
        });


        // Sets the initial placeholder state, which the observer does not cover because it was
        // registered after the items were added.
        updateEmptyView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.restore_list, menu);

        MenuItem action_search = menu.findItem(ViewIds.action_search);
        // Replaces the menu's search icon with a white iconic glyph sized for the action bar.
        action_search.setIcon(new IconicsDrawable(this, MaterialDesignIconic.Icon.gmi_search).color(Color.WHITE).actionBar());

        SearchView searchView = (SearchView) menu.findItem(ViewIds.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Submitting a query turns drag off. onQueryTextChange turns it back on only when
                // the text becomes empty.
                dragCallback.setIsDragEnabled(false);
                itemAdapter.filter(text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                itemAdapter.filter(text);
                dragCallback.setIsDragEnabled(TextUtils.isEmpty(text));
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {
        // Moves the item inside itemAdapter at each step of a drag. Returning true accepts the
        // move.
        DragDropUtil.onMove(itemAdapter, oldPosition, newPosition);
        return true;
    }

    @Override
    public void onReset() {
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its state into outState before the bundle goes to super, which is how
        // withSavedInstanceState can read it back.
        super.onSaveInstanceState(fastAdapter.saveInstanceState(outState));
    }

    /**
     * Handles the restore_cab menu. Only the delete action does any work, yet every click is
     * reported as handled.
     */
    public final class DeleteActionModeCallback implements ActionMode.Callback {


        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the action-mode menu as inflated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            if (item.getItemId() == ViewIds.action_delete) {
                String title = "";
                String message = getResources().getString(ResourceIds.delete_confirm_message);
                DialogHelper.showTwoButtonAlert(RestoreItemListActivity.this, title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The spinner cannot be cancelled. It is shown only in the signed-in
                        // branch and is dismissed in finally on every path.
                        final ProgressDialog progressDialog = new ProgressDialog(RestoreItemListActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);

                        try {


                            LOG.debug("going to remove: " + String.valueOf(fastAdapter.getSelectedItems().size()));
                            if (signInAccount != null) {
                                LOG.debug("already login: " + signInAccount.getEmail());
                                // modified is set from the selection count before any Drive call,
                                // so it stays true even if a deletion fails later.
                                long count = fastAdapter.getSelectedItems().size();
                                if (count > 0) modified = true;

                                progressDialog.show();

                                List<FastAdapter.RelativeInfo<DetailItem>> entries = new ArrayList<>();
                                // getSelections gives global positions, and getRelativeInfo maps
                                // each one to its owning adapter, its item and its position.
                                for (int pos : fastAdapter.getSelections()) {
                                    FastAdapter.RelativeInfo entry = fastAdapter.getRelativeInfo(pos);
                                    entries.add(entry);
                                }

                                // The order produced by SelectedEntryComparator is the order in
                                // which Drive deletions are scheduled and the order that the
                                // backward removal loop walks.
                                Collections.sort(entries, new SelectedEntryComparator());

                                //now transform it into indize
                                TreeSet<Integer> indizes = new TreeSet<>(new PositionComparator());
                                for (FastAdapter.RelativeInfo<DetailItem> entry : entries) {
                                    indizes.add(entry.position);
                                }

                                // delete both backup files of every selected item on Drive
                                for (FastAdapter.RelativeInfo<DetailItem> entry : entries) {
                                    try {
                                        // Tasks.call only schedules each deletion on
                                        // driveService.executor and the loop does not wait for it.
                                        // The catch covers errors raised while creating or
                                        // scheduling a task.
                                        DeleteFileTask deleteFileTask = new DeleteFileTask(driveService, ((DetailItem) entry.item).extras.dataFileId);
                                        Tasks.call(driveService.executor, deleteFileTask);

                                        deleteFileTask = new DeleteFileTask(driveService, ((DetailItem) entry.item).extras.metaFileId);
                                        Tasks.call(driveService.executor, deleteFileTask);

                                    }catch (Exception exc)
                                    {
                                        Log.d("dub",exc.getMessage());
                                        LOG.error("delete backup files error", exc);
                                    }
                                }

                                //now remove all items, and please remember to start from the end :-D
                                for (int i = entries.size() - 1; i >= 0; i--) {
                                    FastAdapter.RelativeInfo entry = entries.get(i);
                                    // Only adapters implementing IItemAdapter can remove by
                                    // position. Each removal fires onItemRangeRemoved, which
                                    // refreshes the placeholder.
                                    if (entry.adapter instanceof IItemAdapter) {
                                        ((IItemAdapter) entry.adapter).remove(entry.position);
                                    }
                                }


                            } else {
                                LOG.debug("Error to get google account data!");
                                // Without a signed-in account nothing is deleted, and the
                                // selection is left as it was.
                                DialogHelper.showAlert(RestoreItemListActivity.this, title, "Error to get google account data!");
                            }
                        } catch (Exception e) {
                            // Any error outside the per-item Drive scheduling ends up here and
                            // shows a generic delete error.
                            LOG.error(e.getMessage());
                            DialogHelper.showAlert(RestoreItemListActivity.this, title, "Delete error!");
                        } finally {
                            progressDialog.dismiss();
                        }
                        // Ends the action mode after every confirmed delete attempt, whether it
                        // succeeded or not.
                        mode.finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            }
            return true;
        }

    }

}
