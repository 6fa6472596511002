/*
 * Opens the country-list screen for a result and relays the picked Country to registered
 * callbacks. launch hands this object to the ActivityHost's startForResult, and handleResult turns
 * an OK outcome into a call to each listener in the order they were added.
 */
package app.fax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.activities.CountryCodeListActivity;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeLauncher implements PickerResultHandler {
	ArrayList <CountryCallback> listeners;
	ActivityHost host;
	Context context;
	List <Country> countryList;
	Country selectedCountry;

	public CountryCodeLauncher(ActivityHost host, List <Country> countryList, Country selectedCountry) {
    this.context = host.getHostActivity();
    this.host = host;
    this.countryList = countryList;
    this.selectedCountry = selectedCountry;
	}

	private void notifySelected(Country country) {
    if (listeners != null) {
      int len = listeners.size();
      for (int i = 0; i < len; i++) {
        CountryCallback listener = listeners.get(i);
        listener.onResult(country);
      }
    }
	}

	@Override
	public void handleResult(int resultCode, Intent data) {
    // Any other result code, such as a cancel, notifies nobody; with RESULT_OK the intent must be
    // non-null and carry the Country under the key data.
    if (resultCode == Activity.RESULT_OK) {
      notifySelected((Country)data.getParcelableExtra("data"));
    }
	}

	public void addListener(CountryCallback callback) {
		if (listeners == null) {
			listeners = new ArrayList <>();
		}
		listeners.add(callback);
	}

	public int launch() {
		return host.startForResult(this);
	}

	@Override
	public Intent getIntent() {
    Intent intent = new Intent(context, CountryCodeListActivity.class);
    // The raw cast requires countryList to be an ArrayList at run time, otherwise it throws
    // ClassCastException.
    intent.putParcelableArrayListExtra("my_country_list", (ArrayList) countryList);
    intent.putExtra("selectedValue", selectedCountry);
    intent.putExtra("mode", "select_country");
    return intent;
	}
}
