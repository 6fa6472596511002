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
import java.util.TreeSet;

import fax.app.ApiManager;
import common.DateFormatter;
import fax.app.DialogHelper;
import fax.app.SessionManager;

import resources.LayoutIds;
import app.fax.LayoutIdsExtra;
import app.fax.DimenIds;
import app.fax.MenuRes;
import app.fax.ResourceIds;
import resources.ViewIds;

import account.Account;

import adapter.WrapperAdapter;

import zc.h_2;
import zc.k_2;

public class RestoreItemListActivity extends AppCompatActivity implements dd.b_2, zc.d_2<DetailItem> {

    public Account session;

    public static final xi.d_2 LOG = xi.f_2.k(RestoreItemListActivity.class);
    public boolean modified;

    public TextView emptyView;

    public uc.a_2<DetailItem> itemList;

    public tc.b_2<DetailItem> itemAdapter;
    public cd.a_2 selectionHelper;
    public DriveHelper driveService;
    public dd.c_2 dragCallback;
    public GoogleSignInAccount signInAccount;

    /**
     * The empty view is visible exactly when the adapter holds zero items.
     */
    public final void updateEmptyView() {
        boolean isEmpty = itemAdapter.getItemCount() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void k(CharSequence constraint, List<DetailItem> filteredItems) {
        Toast.makeText(RestoreItemListActivity.this, "filtered items count: " + itemList.b(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void s(int from, int to) {
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller always gets RESULT_OK; "modify" tells it whether any backup was deleted in
        // this screen.
        intent.putExtra("modify", modified);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // OR-ing in the flag keeps whatever system UI flags are already set on the content view.
        findViewById(android.R.id.content).setSystemUiVisibility(findViewById(android.R.id.content).getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_restore_item_list);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        emptyView = (TextView)findViewById(ViewIds.empty_view);

        session = SessionManager.getAccount();
        emptyView.setText(ApiManager.getInstance().formatString(ResourceIds.empty_list_format,ApiManager.getInstance().getString(ResourceIds.empty_list_item)));

        WrapperAdapter<DetailItem> fastItemAdapter = new WrapperAdapter<>();

        itemList = uc.a_2.t();

        signInAccount =
                GoogleSignIn.getLastSignedInAccount(this);

        p8.a_2 credential = p8.a_2.d(
                this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        // A Google account must already be signed in: getLastSignedInAccount returns null when
        // none is, and this line dereferences the result.
        credential.c(signInAccount.d());

        Drive googleDriveService =
                new Drive.Builder(
                        k8.a_2.a(),
                        new x8.a_2(),
                        credential)
                        .setApplicationName("Drive API Migration")
                        .build();

        driveService = new DriveHelper(googleDriveService);

        itemAdapter = tc.b_2.R(itemList);

        new cd.b_2<>(itemAdapter, new cd.b_2.a_2<DetailItem>(){

        });
        selectionHelper = new cd.a_2(itemAdapter, MenuRes.restore_cab, new DeleteActionModeCallback());
        itemAdapter.setHasStableIds(true);

        itemAdapter.a0(true);
        itemAdapter.T(true);
        itemAdapter.Z(true);

        itemAdapter.b0(new tc.o_2<DetailItem>() {
            @Override
            public void a(DetailItem item, boolean selected) {
                Log.i("FastAdapter", "SelectedCount: " + itemAdapter.A().size() + " ItemsCount: " + itemAdapter.z().size());
            }

        });

        itemAdapter.V(new h_2<DetailItem>(){

            @Override
            public boolean a(View v, tc.c_2 adapter, DetailItem item, int position) {
                // A null result counts as not handled, so the click falls through to the other
                // handlers.
                Boolean handled = selectionHelper.j(item);
                if (handled != null) {
                    return handled;
                }
                return false;
            }
        });

        itemAdapter.U(new h_2<DetailItem>() {
            @Override
            public boolean a(View v, tc.c_2 adapter, DetailItem item, int position) {
                if(selectionHelper.h()){
                    return false;
                }
                String title = "";
                String message = ApiManager.getInstance().getString(ResourceIds.restore_confirm_message);
                // Here this is the anonymous click listener, not the activity; the item is what
                // the confirm listener receives.
                DialogHelper.showTwoButtonAlert(RestoreItemListActivity.this, title, message, new RestoreConfirmListener(this, item),new RestoreCancelListener());
                return true;
            }
        });

        itemAdapter.W(new k_2<DetailItem>() {
            @Override
            public boolean a(View v, tc.c_2 adapter, DetailItem item, int position) {
                ActionMode mode = selectionHelper.k(RestoreItemListActivity.this, position);
                if (mode != null) {
                    findViewById(ViewIds.action_mode_bar).setBackgroundColor(od.a_2.b(RestoreItemListActivity.this, LayoutIdsExtra.layoutDialog, DimenIds.dimenPadding));
                }
                // The long click is consumed only when an action mode was actually started.
                return mode != null;
            }
        });

        itemList.n().b(new ItemFilterPredicate());
        itemList.n().c(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView rv = (RecyclerView) findViewById(ViewIds.recycler_view);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(fastItemAdapter.wrap(itemAdapter));

        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), layoutManager.t2()));

        //a Callback which allows us to easily move items
        dragCallback = new dd.c_2(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(rv);


        itemAdapter.X(savedInstanceState);

        w0().r(true);
        w0().y(false);

        List<FileEntry> fileList = new ArrayList<>();
        ArrayList<DetailItem> fastItems = new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            fileList = intent.getParcelableArrayListExtra("data");

            // backups of the current account come first, then by owner and name
            Collections.sort(fileList, new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    FileEntry e1 = (FileEntry)o1;
                    FileEntry e2 = (FileEntry)o2;
                    FileInfo u1 = (FileInfo)e1.first;
                    FileInfo u2 = (FileInfo)e2.first;
                    // When owners differ and neither is the current account, comparison falls
                    // through to the plain ownerId order below. ownerId and name must be non-null
                    // or the comparison throws.
                    if(!u1.ownerId.equals(u2.ownerId))
                    {
                        if(u1.ownerId.equals(session.getId()))
                        {
                            return -1;
                        }
                        if(u2.ownerId.equals(session.getId()))
                        {
                            return 1;
                        }
                    }
                    // Reached when both files share an owner, or when neither owner is the current
                    // account.
                    int result = u1.ownerId.compareTo(u2.ownerId);
                    if(result==0)
                        result = u1.name.compareTo(u2.name);
                    return result;
                }
            });

            int idx = 0;

            for(FileEntry e1 : fileList){
                FileInfo fileInfo = (FileInfo)e1.first;
                FileMeta fileMeta = (FileMeta)e1.second;
                boolean isOwnFile = fileInfo.ownerId.equals(session.getId());
                String phoneNumber = fileMeta.phoneNumber;
                // Concatenation turns a null title into the text "null" instead of throwing.
                String title = ""+fileMeta.title;
                String detail = "";
                if(fileMeta.detail!= null && !fileMeta.detail.isEmpty())
                {
                    detail = ""+fileMeta.detail;
                }
                // Worked example: detail "Inbox" with subDetail "3" gives "Inbox (3)"; an empty
                // detail with subDetail "3" gives just "3".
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
                // The timestamp is taken as milliseconds since the epoch.
                calendar.setTimeInMillis(fileMeta.timestamp);
                dateTime = DateFormatter.format(this, calendar.getTime());
                String date = "";
                // With no detail text the formatted time fills the third line and the fourth line
                // stays empty; otherwise the time moves to the fourth line.
                if(detail.isEmpty()) {
                    detail = dateTime;
                }
                else
                {
                    date = dateTime;
                }
                DetailItem item = new DetailItem();
                item.firstLine = new jd.a_2(title);
                item.thirdLine = new jd.a_2(detail);
                item.secondLine = new jd.a_2(phoneNumber);
                item.fourthLine = new jd.a_2(date);
                // The FileInfo kept here supplies the data and meta file ids used when deleting.
                item.extras = fileInfo;
                item.actions = fileMeta;
                item.g(idx);
                fastItems.add(item);
                idx++;
            }
        }

        // Items are handed over in sorted order, so list positions follow that order.
        itemList.j(fastItems);

        // keep the empty view in sync with the item count
        itemAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void d(int positionStart, int itemCount) {
                super.d(positionStart, itemCount);
                updateEmptyView();
            }

            @Override
            public void f(int positionStart, int itemCount) {
                super.f(positionStart, itemCount);
                updateEmptyView();
            }
        });


        // The observer above only reacts to later changes, so the initial state has to be set by
        // hand.
        updateEmptyView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.restore_list, menu);

        MenuItem action_search = menu.findItem(ViewIds.action_search);
        action_search.setIcon(new fd.a_2(this, MaterialDesignIconic.Icon.gmi_search).h(Color.WHITE).a());

        SearchView searchView = (SearchView) menu.findItem(ViewIds.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                dragCallback.E(false);
                itemList.l(text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                itemList.l(text);
                dragCallback.E(TextUtils.isEmpty(text));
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
    public boolean v(int oldPosition, int newPosition) {
        ed.a_2.a(itemList, oldPosition, newPosition);
        return true;
    }

    @Override
    public void y() {
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(itemAdapter.O(outState));
    }

    public final class DeleteActionModeCallback implements ActionMode.Callback {


        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public boolean b(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean c(ActionMode mode, Menu menu) {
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

                        final ProgressDialog p = new ProgressDialog(RestoreItemListActivity.this);
                        p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // Not cancelable, so the spinner cannot be dismissed while the deletions
                        // are running.
                        p.setCancelable(false);

                        try {


                            LOG.b("going to remove: " + String.valueOf(itemAdapter.z().size()));
                            if (signInAccount != null) {
                                LOG.b("already login: " + signInAccount.p());
                                long count = itemAdapter.z().size();
                                // modified is set before any Drive call, so the result reports a
                                // change even if the deletions below throw.
                                if (count > 0) modified = true;

                                p.show();

                                List<tc.b_2.d_2<DetailItem>> entries = new ArrayList<>();
                                for (int pos : itemAdapter.A()) {
                                    tc.b_2.d_2 entry = itemAdapter.y(pos);
                                    entries.add(entry);
                                }

                                Collections.sort(entries, new SelectedEntryComparator());

                                //now transform it into indize
                                TreeSet<Integer> indizes = new TreeSet<>(new PositionComparator());
                                for (tc.b_2.d_2<DetailItem> entry : entries) {
                                    indizes.add(entry.c);
                                }

                                // delete both backup files of every selected item on Drive
                                for (tc.b_2.d_2<DetailItem> entry : entries) {
                                    // Each item gets its own try, so a failure on one item does
                                    // not stop the others; a failure on the data file skips the
                                    // meta file of that same item.
                                    try {
                                        DeleteFileTask deleteFileTask = new DeleteFileTask(driveService, ((DetailItem) entry.b).extras.dataFileId);
                                        h7.m_2.c(driveService.executor, deleteFileTask);

                                        deleteFileTask = new DeleteFileTask(driveService, ((DetailItem) entry.b).extras.metaFileId);
                                        h7.m_2.c(driveService.executor, deleteFileTask);

                                    }catch (Exception exc)
                                    {
                                        Log.d("dub",exc.getMessage());
                                        LOG.h("delete backup files error", exc);
                                    }
                                }

                                //now remove all items, and please remember to start from the end :-D
                                for (int i = entries.size() - 1; i >= 0; i--) {
                                    tc.b_2.d_2 entry = entries.get(i);
                                    if (entry.a instanceof tc.m_2) {
                                        ((tc.m_2) entry.a).remove(entry.c);
                                    }
                                }


                            } else {
                                LOG.b("Error to get google account data!");
                                DialogHelper.showAlert(RestoreItemListActivity.this, title, "Error to get google account data!");
                            }
                        } catch (Exception e) {
                            LOG.a(e.getMessage());
                            DialogHelper.showAlert(RestoreItemListActivity.this, title, "Delete error!");
                        } finally {
                            // Runs on every path, including when no account was found and the
                            // spinner was never shown.
                            p.dismiss();
                        }
                        mode.c();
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
