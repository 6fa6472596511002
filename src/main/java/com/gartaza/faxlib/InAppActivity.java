/*
 * Store screen that lists purchasable fax items and links to a per-country rate table. onCreate
 * obtains a StoreConfig from the factory, attaches it to this activity and hands it both the
 * list's adapter and its item clicks, then starts the price query. A successful query fills the
 * store with fax items and keeps the response for the rate table menu entry, while a failed one
 * offers retry or closing. Activity results go to the StoreConfig first, and release in onDestroy
 * pairs with attach in onCreate.
 */
package com.gartaza.faxlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.activities.CountryCodeListActivity;

import phone.CountryRepository;

import fax.app.ApiManager;
import fax.app.DialogHelper;
import fax.PriceQueryCallback;
import fax.app.PriceQueryHelper;

import app.fax.ActivityHost;
import app.fax.FaxListUtils;
import app.fax.LayoutIds2;
import app.fax.MenuRes;
import app.fax.PickerResultHandler;
import app.fax.ResourceIds;
import app.ViewIds;

import app.store.StoreConfig;
import store.StoreConfigFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends AppCompatActivity implements ActivityHost {

	static final Logger logger = LoggerFactory.getLogger("InAppActivity");

	/**
	 * Latest successful price response; null until a query succeeds, and read by the rate table
	 * menu item.
	 */
	FaxNumbersResponse priceQuery;
	FaxNumbersRequest priceQueryRequest;
	StoreConfig iabUtil;
	ListView listView;
	SparseArray<PickerResultHandler> pendingResults;
	String priceTableTitle;

	@Override
	public
	Activity getHostActivity() {
		return this;
	}

	boolean busy = false;

	public InAppActivity() {
		priceTableTitle = ApiManager.getInstance().getString(ResourceIds.inAppRequestTitle);
	}

	void loadPriceQuery() {
		String title = ApiManager.getInstance().getString(ResourceIds.priceRequestTitle);
		FaxNumbersRequest priceQueryRequest = new FaxNumbersRequest(this, title);
		logger.info("loadPriceQueryResultFromServer");
		PriceQueryHelper.queryPrice(this, new PriceQueryCallback() {
			@Override
			public void onPriceQueryResult(Boolean result, FaxNumbersResponse priceQueryResult) {
		logger.info("loadPriceQueryResultFromServer with result: " + result.toString());

		// On failure Retry calls loadPriceQuery again for a new request and Cancel closes the
		// screen; the return leaves any earlier priceQuery and store items as they were.
		if (!result) {
			DialogHelper.showChoiceDialog(InAppActivity.this, "", ApiManager.getInstance().getString(ResourceIds.priceLoadFailedMessage),
					DialogHelper.ButtonType.RETRY_CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadPriceQuery();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			return;
		}

		priceQuery = priceQueryResult;
		// Only the numbers list becomes store items; the full response is kept for building the
		// rate table.
		iabUtil.setItems(FaxListUtils.toFaxItems(priceQuery.numbers));
			}
		}, priceQueryRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("onActivityResult: requestCode: {} resultCode : {}", requestCode, resultCode);
		// The store gets first claim on every result, and only results it reports as unhandled
		// reach the default handling.
		if (!iabUtil.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			logger.warn("onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screens that open the store redraw the credits on RESULT_OK.
		setResult(RESULT_OK);

		setContentView(LayoutIds2.inAppLayoutId);
		logger.info("In app activity on create");
		// Fetched before everything that uses it: attach, the list's click forwarding and adapter,
		// and the price query callback.
		iabUtil = StoreConfigFactory.instance().settings().provide();
		priceQueryRequest = new FaxNumbersRequest(this, priceTableTitle);

		Toolbar toolbar_t = (Toolbar) findViewById(ViewIds.toolbarId);
		setSupportActionBar(toolbar_t);
		iabUtil.attach(this);
		pendingResults = new SparseArray<>();

		listView = (ListView) findViewById(ViewIds.listViewId);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				iabUtil.onItemClick(adapterView, view, i, l);
			}
		});
		listView.setAdapter(iabUtil.getAdapter());
		// The query's callback fills the store whose adapter is already set on the list, so loaded
		// items show up there.
		loadPriceQuery();
        ActionBar actionbar = getSupportActionBar();
	    // Up is shown without the home icon; its click arrives as android.R.id.home and finishes
	    // the activity.
	    actionbar.setDisplayHomeAsUpEnabled(true);
	    actionbar.setDisplayShowHomeEnabled(false);
	    actionbar.setDisplayShowTitleEnabled(true);
	    actionbar.setDisplayUseLogoEnabled(false);

	}

	@Override
	public
	boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.inAppMenuId, menu);
		// The rate table entry is hidden when fax is disabled in AppConfig, so its handler below
		// can only be reached when fax is enabled.
		if (!AppConfig.instance().settings().isFaxEnabled()) {
			MenuItem table = menu.findItem(ViewIds.priceTableMenuItemId);
			table.setVisible(false);
		}
		return true;
	}

	@Override
	public
	void onDestroy() {
		super.onDestroy();
		iabUtil.release();
	}

	@Override
	public
	boolean onOptionsItemSelected(final MenuItem item) {

		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		if (itemId == ViewIds.priceTableMenuItemId) {
				try {
					// Countries are derived from the last stored price response and sorted, then
					// passed as a parcelable list under my_country_list with mode set to rates and
					// a title extra.
					List<com.gartaza.faxlib.Api.Country> faxNumbers = CountryRepository.instance().countriesFor(priceQuery);
					ArrayList<Country> sortedCountries = CountryRepository.instance().sortCountries(faxNumbers);
					String windowTitle = ApiManager.getInstance().getString(ResourceIds.ratesListTitle);
					Intent startListActivity = new Intent(this, CountryCodeListActivity.class);

					startListActivity.putParcelableArrayListExtra(
							"my_country_list",
							sortedCountries);
					startListActivity.putExtra("mode", "rates");
					startListActivity.putExtra("title", windowTitle);
					startActivity(startListActivity);
				} catch (Exception e) {
					logger.info(e.getMessage());
					DialogHelper.showMessage(this, "Cannot load the price table!");
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public
	void onStart() {
		super.onStart();
	}

	@Override
	public
	void onStop() {
		super.onStop();
	}

	@Override
	public
	synchronized int startForResult(PickerResultHandler currentPickerResult) {
		// Request codes count up from 0 by the number of stored handlers: with handlers already
		// stored under 0 and 1, the next caller gets 2. The handler is stored before the activity
		// starts, and synchronized keeps two callers from reading the same size.
		int requestCode = pendingResults.size();
		Intent intent = currentPickerResult.getIntent();
		pendingResults.append(requestCode, currentPickerResult);
		startActivityForResult(intent, requestCode);
		return requestCode;
	}

}
