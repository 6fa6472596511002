/*
 * Shows cover page records in a swipeable pager, one locale at a time, and returns the id of the
 * chosen record. onCreate loads a RecordList from the current job's account, or from DataSource
 * when that yields nothing, and passes it to populatePages. populatePages builds the list of
 * distinct locales, picks a starting locale and page, and lets RecordPagerAdapter filter the
 * records. Pages report taps through the OnRecordSelectedListener callbacks. That stores the
 * choice in selectedRecord, which isSelected answers from and prepareResult turns into the
 * activity result. A toolbar locale item opens a popup whose choice re-filters the pager;
 * read-only mode hides the tabs and blocks that popup.
 */
package com.gartaza.faxlib.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gartaza.faxlib.Api.RecordList;
import com.gartaza.faxlib.Api.Record;
import com.gartaza.faxlib.DeactivatableViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import fax.app.ApiManager;
import fax.app.DataSource;
import fax.app.DialogHelper;
import fax.app.LocaleHelper;

import app.fax.FullLoadData;
import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.ResourceIds;
import app.fax.ViewIds;

import app.fax.ui.SearchableItem;

import com.google.common.collect.Collections2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.common.base.Predicate;

/**
 * A simple pager widget that allows the user to select a cover page from a collection of available pages.
 */
public class ScreenSlideActivity extends AppCompatActivity implements RecordPageFragment.OnRecordSelectedListener {

    private DeactivatableViewPager viewPager;
    TabLayout tabLayout;
    private RecordPagerAdapter pagerAdapter;

    /**
     * Distinct locales in first-seen order; each item's name is the display text and its detail is
     * the raw locale code used for filtering.
     */
    ArrayList<SearchableItem> locales;

    String coverPageId;
    /**
     * Shared selection state: set by page callbacks and populatePages, read by isSelected and
     * prepareResult.
     */
    Record selectedRecord = null;

    static final Logger LOG = LoggerFactory.getLogger("ScreenSlideActivity");
    boolean readOnly;

    MenuItem localeMenuItem;
    SearchableItem selectedLocale;

    @Override
    public boolean isSelected(Record record) {
        // Compares by identity, so only the exact Record instance taken from the loaded list
        // counts as selected.
        return selectedRecord == record;
    }

    @Override
    public void onRecordSelected(Record record) {
        selectedRecord = record;
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
        // so each one can redraw its selected state.
        pagerAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        prepareResult();

        super.onBackPressed();
    }

    private void prepareResult() {
        LOG.debug("prepareResult");

        // A selection yields RESULT_OK with "cover_page_id"; no selection yields RESULT_CANCELED
        // with an empty intent.
        if (selectedRecord != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("cover_page_id", selectedRecord.id);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);

            LOG.debug(String.format("%s = %s", "cover_page_id", selectedRecord.id));
        }
        else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);

            LOG.debug(String.format("Cancel"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_screen_slide);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);

        viewPager = findViewById(ViewIds.pager);

        tabLayout = findViewById(ViewIds.tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);

        Intent intent = getIntent();
        coverPageId = intent.getStringExtra("cover_page_id");

        // Read-only mode disables the pager and removes the tab strip.
        readOnly = intent.getBooleanExtra("readonly", false);
        viewPager.setEnabled(!readOnly);
        tabLayout.setVisibility(readOnly?View.GONE:View.VISIBLE);


        FullLoadData job = ApiManager.getInstance().getCurrentJob();
        RecordList data = null;

        if(job != null) {
            data = job.getAccount();
        }

        // Falls back to DataSource both when there is no current job and when the job has no
        // account data.
        if(data == null) {
            data = DataSource.loadRecords();
        }

        if (data != null) {
            populatePages(data);
        }
        else {
            // Without data nothing can be shown, so the alert's button closes the activity.
            DialogHelper.showAlertWithListener(this, "",
                getString(ResourceIds.error_no_data), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);

		 getMenuInflater().inflate(MenuRes.screen_slide_menu, menu);

        localeMenuItem = menu.findItem(ViewIds.action_locale);
        // Shows the current locale's name with a down-triangle; if no locale is chosen yet, the
        // title from the menu resource stays.
        if(selectedLocale != null) {
            localeMenuItem.setTitle(selectedLocale.name + " \u25BC");
        }
	
		 return true;
	}

	void populatePages(RecordList data) {

        String localeToSelect = null;
        HashSet<String> encounteredLocales = new HashSet<String>();
        locales = new ArrayList<>();

        // One pass does two things: it finds the preselected cover page and its locale, and it
        // collects each locale once. For records with locales "en", "de", "en", only two items are
        // added.
        for (Record record : data.records) {

            if(coverPageId != null && record.id.equals(coverPageId)) {
                selectedRecord = record;
                // The locale for the selected coverpage should be selected
                localeToSelect = record.locale;
            }

            if(!encounteredLocales.contains(record.locale)) {
                Locale loc = LocaleHelper.parseLocale(record.locale);
                String localeString = record.locale;
                if(loc != null) {
                    // Labels use the language name, adding the script in parentheses when the
                    // locale has one. If parsing fails, the raw locale code is used as the label.
                    if (loc.getDisplayScript().isEmpty()) {
                        localeString = String.format("%s", loc.getDisplayLanguage());
                    } else {
                        localeString = String.format("%s (%s)", loc.getDisplayLanguage(), loc.getDisplayScript());
                    }
                }
                SearchableItem item = new SearchableItem(localeString, record.locale);
                locales.add(item);

                encounteredLocales.add(record.locale);
            }
        }

		// Instantiate a PagerAdapter.
        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), data);


        // With no preselected cover page, the first locale collected becomes the starting locale.
        if(localeToSelect == null && locales.size() > 0) {
            selectedLocale = locales.get(0);
            localeToSelect = selectedLocale.detail;

            selectLocale(selectedLocale.name);
        }

        // Filters by the starting locale, then finds the matching locale item so the selection and
        // menu title agree. selectLocale also resets the pager to page 0.
        if(localeToSelect != null) {
            pagerAdapter.setLocaleFilter(localeToSelect);

            // Set selectedLocale based on the detail
            for(SearchableItem i : locales) {
                if(i.detail.equals(localeToSelect)) {
                    selectedLocale = i;
                    selectLocale(selectedLocale.name);
                    break;
                }
            }
        }

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });

        // Indexes refer to the filtered records, e.g. a filtered list [a, b, c] with coverPageId
        // equal to b's id opens page 1. A missing id leaves the pager on page 0.
        if(coverPageId != null && !coverPageId.isEmpty()) {
            for (int i = 0; i < pagerAdapter.records.size(); i++) {
                if (pagerAdapter.records.get(i).id.equals(coverPageId)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
	}

    /**
     * Finds the locale item for the given display name, applies its code as the filter, jumps to
     * the first page and refreshes the menu title. If nothing is found, nothing changes.
     */
    void selectLocale(String localeName) {
        Collection<SearchableItem> result = Collections2.filter(locales, new Predicate<SearchableItem>() {
            @Override
            public boolean apply(SearchableItem t) {
                return t.name == localeName;
            }
        });
        
        if(result.size() == 0) {
            return;
        }
        
        selectedLocale = (SearchableItem)result.toArray()[0];
        LOG.debug(String.format("change locale by title : %s, locale : %s", localeName, selectedLocale.detail));
        pagerAdapter.setLocaleFilter(selectedLocale.detail);

        viewPager.setCurrentItem(0);
        invalidateOptionsMenu();
    }

    void showLocaleMenu(View v) {
        // Read-only mode never opens the locale popup.
        if(readOnly) {
            return;
        }
        PopupMenu popup = new PopupMenu(this, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            selectLocale(item.getTitle().toString());
            return true;
        }
        });

        popup.getMenu().removeGroup(0);

        int idx = 0;
        for(SearchableItem item : locales) {
            // Each entry uses its list index as id and order. The entry whose code equals the
            // adapter's current filter is shown checked, and a click passes the entry's title back
            // to selectLocale.
            MenuItem menuItem =  popup.getMenu().add(0, idx, idx, item.name).setCheckable(true);

            if(item.detail.equals(pagerAdapter.localeFilter)) {
                menuItem.setChecked(true );
            }

            idx++;
        }

        popup.show();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LOG.debug("home click!");
            // Sets the same result as the back key, then returns true so the superclass does not
            // also handle the click.
            prepareResult();
            finish();
            return true;
        }
        else if (item.getItemId() == ViewIds.action_locale) {
            showLocaleMenu(findViewById(ViewIds.action_locale)); // anchor the popup to the locale menu item
            return true;
        }

	    return super.onOptionsItemSelected(item);
	}

	/**
	 * An adapter that returns a {@link RecordPageFragment} representing
	 * an object in the collection.
	 */
	private class RecordPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * data keeps the full list; records holds the filtered subset that getCount and getItem
		 * serve; localeFilter is the active locale code.
		 */
		RecordList data;
        ArrayList<Record> records;
        String localeFilter;

        public RecordPagerAdapter(FragmentManager fm, RecordList data) {
			super(fm);

            this.data = data;
            this.records = new ArrayList<Record>();

            // An empty list leaves records empty and localeFilter null until setLocaleFilter is
            // called.
            if(data.records.size() > 0) {
                setLocaleFilter(data.records.get(0).locale);
            }
		}

		@Override
		public Fragment getItem(int i) {
			// The position indexes the filtered list, so the same position can map to a different
			// record after the filter changes.
			return RecordPageFragment.newInstance(i, records.get(i));
		}

		@Override
		public int getCount() {
			return records.size();
		}

        public void setLocaleFilter(String locale) {

            LOG.debug(String.format("update locale filter : %s", locale));
            this.localeFilter = locale;

            // Guava's filtered collection is a live view that reads localeFilter, which is why the
            // field is assigned first; addAll below copies the matches out.
            Collection<Record> result = Collections2.filter(data.records, new Predicate<Record>() {
                @Override
                public boolean apply(Record t) {

                    return t.locale.equals(localeFilter);
                }
            });

            // Clears and refills the same list instance rather than replacing it, because
            // populatePages reads pagerAdapter.records directly.
            records.clear();
            LOG.debug(String.format("new records size", records.size()));

            records.addAll(result);
            for(Record record : records) {
                LOG.debug(String.format("id: %s", record.id));

            }

            LOG.debug(String.format("notifyDataSetChanged"));
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that no existing fragment keeps its place, so every
            // notifyDataSetChanged rebuilds all pages from getItem.
            return POSITION_NONE;
        }
    }

}
