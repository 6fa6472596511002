/*
 * Lets the user pick a country, with an optional search filter, from a list the caller supplies
 * under "my_country_list", and returns the choice to the caller. The caller may also pass a
 * preselected country, a title and a mode. Countries whose rate is exactly zero are dropped before
 * display. Only in the default "select_country" mode does a tap return the row as "data" with
 * RESULT_OK and close the screen; in any other mode taps do nothing and the header layout stays
 * visible.
 */
package com.gartaza.faxlib.activities;

import com.google.common.collect.Collections2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartaza.faxlib.Api.Country;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import androidx.core.view.MenuItemCompat;

import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.ResourceIds;
import app.fax.ViewIds;

import app.fax.ui.CountryAdapter;

import com.google.common.base.Predicate;

public class CountryCodeListActivity extends AppCompatActivity {

    final static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("CountryCodeListActivity");
    TextView emptyView;
    RelativeLayout containerLayout;
    ListView listView;
    String mode;
    CountryAdapter countryAdapter;
    ArrayList<Country> countryList;
    Country selectedCountry;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityCountryCodeList);

        containerLayout = (RelativeLayout) findViewById(ViewIds.headerLayout);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        mode = "select_country";
        listView = (ListView) findViewById(ViewIds.countryList);

        Intent intent = getIntent();
        // The caller must supply this extra; its size is read below without a null check.
        countryList = intent.getParcelableArrayListExtra("my_country_list");

        selectedCountry = null;
        if (intent.hasExtra("selectedValue"))
        {
            selectedCountry = intent.getParcelableExtra("selectedValue");

            Log.d("myCountryCodes...", selectedCountry.countryCode + " " + selectedCountry.name);
        }

        if (intent.hasExtra("title"))
        {
            this.setTitle(intent.getStringExtra("title"));
        }

        if (intent.hasExtra("mode"))
        {
            mode = intent.getStringExtra("mode");
            logger.debug("myCountryCodes mode: ", mode);
        }

        if (countryList.size() > 0)
        {
            Collection<Country> filteredCountries = Collections2.filter(countryList, new Predicate<Country>() {
                @Override
                public boolean apply(Country country)
                {
                    // Keeps a country whose rate is null or non-zero. compareTo ignores scale, so
                    // both 0 and 0.00 are dropped, which BigDecimal.equals would not do.
                    return (country.rate == null || country.rate != null && country.rate.compareTo(BigDecimal.ZERO) != 0);
                }
            });

            // Copied because Guava's Collections2.filter returns a live view over the original
            // list.
            countryList = new ArrayList(filteredCountries);
        }

        countryAdapter = new CountryAdapter(this, countryList);

        // The preselection and the hidden header apply only in select_country mode.
        if (mode.equals("select_country"))
        {
            if (selectedCountry != null)
            {
                countryAdapter.setSelectedCountry(selectedCountry);
            }

            containerLayout.setVisibility(View.GONE);
        }

        listView.setAdapter(countryAdapter);

        emptyView = (TextView) findViewById(ViewIds.emptyText);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                if( mode.equals("select_country"))
                {
                    // Shadows the field: the result carries the tapped country, not the
                    // preselected one.
                    Country selectedCountry = countryAdapter.getItem(position);

                    Intent result = new Intent();
                    result.putExtra("data", selectedCountry);

                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }
        });
    }

    /**
     * Expanding the search item sets the search empty text and shows the keyboard. Collapsing
     * clears the query and hides the keyboard but does not change the empty text back.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.countryCodeListMenu, menu);

        final MenuItem searchItem = menu.findItem(ViewIds.actionSearch);

        searchView = new SearchView(getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionView(searchItem, searchView);

        searchView.setIconifiedByDefault(false);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                searchView.setQuery("", false);

                View view = CountryCodeListActivity.this.getCurrentFocus();
                if (view != null)
                {
                    InputMethodManager imm = (InputMethodManager) CountryCodeListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {

                emptyView.setText(ResourceIds.searchEmptyText);
                item.getActionView().requestFocus();

                InputMethodManager imm = (InputMethodManager) CountryCodeListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                return true;  // Return true to expand action view
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                countryAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Each keystroke re-filters the adapter.
                countryAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // True so the inflated menu is displayed.
        return true;
    }
}
