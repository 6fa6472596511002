/*
 * Lets the user pick fax numbers from two tabs or from the contacts picker. The tabs are a
 * favorites list and an item list. The contacts picker is launched only after READ_CONTACTS is
 * granted. Each path returns the chosen SearchableItems under the numbers extra with RESULT_OK and
 * then finishes. As an ActivityHost, the activity hands out request codes in startForResult,
 * stores the handler for each code in pendingResults, and dispatches and removes them in
 * onActivityResult. Both of those methods lock on the instance. Permission answers are offered to
 * the PermissionHandler before the base class sees them.
 */
package com.gartaza.faxlib.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import fax.app.ApiManager;

import app.fax.ActivityHost;
import app.fax.ContactPicker;
import app.fax.FavoritesFragment;
import app.fax.FaxListCallback;
import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.PickerResultHandler;
import app.fax.ResourceIds;
import base.ViewIds;

import app.fax.ui.SearchableItem;

import permission.PermissionHandler;
import permission.PermissionRequest;

public class PickContactActivity extends AppCompatActivity implements ActivityHost, ItemListFragment.OnListFragmentInteractionListener {
    static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("PickContactActivity");
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Handlers waiting for a result, keyed by the request code handed out in startForResult.
     */
    SparseArray<PickerResultHandler> pendingResults;
    /**
     * Holds permission requests so that onRequestPermissionsResult can pass each answer back to
     * its request.
     */
    PermissionHandler permissionHelper;

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Locks on the same object as startForResult, so a lookup never interleaves with a new
        // registration.
        synchronized (this) {
            final PickerResultHandler handler = pendingResults.get(
                    requestCode
            );
            // Request codes not issued by startForResult are ignored here.
            if (handler == null) {
                return;
            }
            // The entry is removed only after handleResult returns. If the handler calls
            // startForResult on this thread (the lock is reentrant), its code is still pending, so
            // the new code is higher.
            handler.handleResult(resultCode, data);
            pendingResults.remove(requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityPickContact);
        Toolbar toolbar = findViewById(ViewIds.toolbar);

        setSupportActionBar(toolbar);
        permissionHelper = new PermissionHandler(this);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(ViewIds.viewPager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabs = findViewById(ViewIds.tabs);
        tabs.setupWithViewPager(viewPager);

        FloatingActionButton fab = findViewById(ViewIds.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Created last in onCreate; both startForResult and onActivityResult read it.
        pendingResults = new SparseArray<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.pickContact, menu);
        // The contacts item first asks for READ_CONTACTS, and the picker is built and launched
        // only in onGranted. Returning false leaves the click unconsumed, so onOptionsItemSelected
        // still receives it.
        menu.findItem(ViewIds.pickContactsItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                PermissionRequest request = new PermissionRequest(getHostActivity(),
                        new String[] {
                                Manifest.permission.READ_CONTACTS
                        }) {
                    @Override
                    public void onGranted() {

                        final ContactPicker contactPicker = new ContactPicker(PickContactActivity.this);
                        // Both outcomes, a full list or one number with a name, return as a list
                        // under the numbers extra with RESULT_OK and close the activity. This is
                        // the same shape that onItemsSelected sends.
                        contactPicker.addListener(new FaxListCallback() {
                            @Override
                            public void onListLoaded(ArrayList<SearchableItem> items) {
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("numbers", items);

                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onItemSelected(String number, String name) {
                                // A single pick is wrapped in a one-element list so the caller
                                // always reads a list.
                                final ArrayList<SearchableItem> items = new ArrayList<>();
                                items.add(new SearchableItem(number, name));

                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("numbers", items);

                                setResult(RESULT_OK, intent);
                                finish();

                            }
                        });
                        contactPicker.launch();
                    }
                };
                permissionHelper.request(request);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The options item is consumed with no action. Home runs the base back handling and then
        // still falls through to the base method.
        if (id == ViewIds.optionsItem) {
            return true;
        } else if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        Log.d("abc", "onRequestPermissionsResult");
        // The permission handler gets the first look, and only codes it does not claim reach the
        // base class.
        if (this.permissionHelper.handleResult(requestCode, permissions, grantResult)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    public synchronized int startForResult(final PickerResultHandler handler) {
        // The code is one above the highest pending one. The first is 0; a second issued while 0
        // is pending gets 1, and a code still pending is never handed out again.
        final int requestCode = pendingResults.size() == 0 ? 0 : pendingResults.keyAt(pendingResults.size() - 1) + 1;
        final Intent intent = handler.getIntent();
        // The new code is above every existing key, so append keeps the SparseArray's keys
        // ascending, which keyAt(size-1) relies on. Once every pending result has been handled,
        // numbering restarts at 0.
        pendingResults.append(
                requestCode,
                handler
        );
        startActivityForResult(
                intent,
                requestCode
        );
        return requestCode;
    }

    @Override
    public void onItemsSelected(ArrayList<SearchableItem> items) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("numbers", items);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pages follow the order of tabs: favorites first, then the item list. getItem builds a new
     * fragment on every call. FragmentPagerAdapter calls it only when the manager holds no
     * fragment for that page yet.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List<TabItem> tabs;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabs = new ArrayList<>();
            tabs.add(new TabItem() {
                @Override
                public Fragment createFragment() {
                    return FavoritesFragment.newInstance(true);
                }

                @Override
                public CharSequence getTitle() {
                    return ApiManager.getInstance().getText(ResourceIds.favoritesTitle);
                }
            });
            tabs.add(new TabItem() {

                @Override
                public Fragment createFragment() {
                    return ItemListFragment.newInstance(1);
                }

                @Override
                public CharSequence getTitle() {
                    return ApiManager.getInstance().getText(ResourceIds.itemListTitle);
                }
            });
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end throws from List.get before this check. The null branch
            // covers only a null entry in the list.
            TabItem tab = tabs.get(position);
            if (tab != null) {
                return tab.getTitle();
            } else {
                log.warn("not fragment in this position!{}", position);
                return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            TabItem tab = tabs.get(position);
            if (tab != null) {
                return tab.createFragment();
            } else {
                log.warn("not fragment in this position!{}", position);
                return null;
            }
        }
    }

    /**
     * Pairs a factory for a page's fragment with that page's tab title.
     */
    interface TabItem {
        Fragment createFragment();

        CharSequence getTitle();
    }
}
