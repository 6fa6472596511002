/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package app.fax;

import com.gartaza.faxlib.Api.Country;

/**
 * Callback that is handed a single Country.
 */
public interface CountryCallback {
    void onResult(Country country);
}
