package com.gartaza.faxlib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gartaza.fax886.R;
import com.google.android.material.tabs.TabLayout;

import app.fax.LoadResult;

/**
 * The main screen: tabs for the fax list, the favourites and the redeem code under a toolbar with
 * a Settings item. The launcher opens it after loading the user's data; with ARG_READONLY (the
 * load failed) the redeem tab, which needs the fax service, is left out. Results of activities
 * the fragments start reach them through the fragment manager.
 */
public class MainActivity extends AppCompatActivity {
    public static final String ARG_READONLY = "ARG_READONLY";

    /** The tabs' fragments by class name; a tab's fragment is made when the tab is selected. */
    static final String[] TAB_FRAGMENTS = {"app.fax.FaxListFragment", "app.fax.FavoritesFragment", "app.fax.RedeemCodeFragment"};
    static final int[] TAB_TITLES = {R.string.tab_faxes, R.string.tab_favorites, R.string.tab_redeem};

    boolean readOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        readOnly = getIntent().getBooleanExtra(ARG_READONLY, false);
        if (readOnly) {
            getSupportActionBar().setSubtitle(R.string.main_read_only);
        }

        TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            if (readOnly && i == 2) {
                continue;
            }
            tabs.addTab(tabs.newTab().setText(TAB_TITLES[i]).setTag(TAB_FRAGMENTS[i]), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            tabs.getTabAt(0).select();
        }
    }

    void showFragment(String className) {
        Fragment fragment;
        try {
            fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        } catch (Fragment.InstantiationException e) {
            // not in this build yet
            Log.e("MainActivity", "no fragment " + className, e);
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * The list hands over each full load of the user's data. A fresh load has stored its quota on
     * the session's account already (ApiManager.loadData); a cached result's quota is older than
     * the account's (a redeem or purchase since), so it is not written over it.
     */
    public void applyLoadResult(LoadResult loadResult) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_settings) {
            startActivity(new Intent().setClassName(this, "com.gartaza.faxlib.SettingsActivity"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
