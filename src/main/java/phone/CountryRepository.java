/*
 * Builds the country list from a price document, giving each entry a flag resource. It then finds
 * entries by ISO code, picks one from the SIM, the network or the locale, and sorts entries by
 * their localized name. All lookups go through findByCode, which compares codes without regard to
 * case. getDisplayName supplies the sort key and falls back to the service's name when the
 * platform has none. The instance is created eagerly and keeps no state of its own.
 */
package phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.Api.FaxNumbersResponse;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import fax.app.ApiManager;
import fax.app.CountryFlags;

/**
 * The countries of the price document, and which of them fits this device.
 */
public class CountryRepository {
    static final CountryRepository instance = new CountryRepository();

    public static CountryRepository getInstance() {
        return instance;
    }

    /** The priced countries, each with its flag; a new list the caller may change. */
    public List<Country> countriesFor(FaxNumbersResponse document) {
        // The flag lookup needs a context; it is taken from ApiManager, not from a parameter.
        Context context = ApiManager.getInstance().getContext();
        List<Country> countries = new ArrayList<>();
        // A null document or a null prices list gives an empty list, never null.
        if (document != null && document.prices != null) {
            for (Country country : document.prices) {
                // Sets flagResId on the document's own Country objects. The returned list is new,
                // but its entries are the same instances the document holds.
                country.flagResId = CountryFlags.getResId(context, country.countryCode);
                countries.add(country);
            }
        }
        return countries;
    }

    /** The country of the ISO code (any case), or null. */
    public Country findByCode(String countryCode, List<Country> countries) {
        // A null code matches nothing. It is checked first because equalsIgnoreCase cannot be
        // called on null.
        if (countryCode == null) {
            return null;
        }
        for (Country country : countries) {
            if (countryCode.equalsIgnoreCase(country.countryCode)) {
                return country;
            }
        }
        return null;
    }

    /** The country of the SIM card, else of the mobile network; null when neither is listed. */
    public Country detectCountry(Context context, List<Country> countries) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        // The SIM is tried first, and the network only when the SIM's code is not in the list.
        // TelephonyManager reports these codes in lower case, such as "us", which findByCode still
        // matches to "US".
        Country country = findByCode(telephony.getSimCountryIso(), countries);
        return country != null ? country : findByCode(telephony.getNetworkCountryIso(), countries);
    }

    /** The country of the device's locale, or null when it is not listed. */
    public Country getDefaultCountry(List<Country> countries) {
        return findByCode(Locale.getDefault().getCountry(), countries);
    }

    /** Sorted by display name in the device's language. */
    public ArrayList<Country> getSortedList(List<Country> countries) {
        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<Country> sorted = new ArrayList<>(countries);
        // The Collator follows the device's default locale, so accented and non-Latin names sort
        // the way that language orders them.
        final Collator collator = Collator.getInstance();
        Collections.sort(sorted, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(getDisplayName(a), getDisplayName(b));
            }
        });
        return sorted;
    }

    /** The country's name in the device's language, else the name the service gave. */
    public static String getDisplayName(Country country) {
        // The Locale constructor upper-cases the region. For a code the platform cannot name,
        // getDisplayCountry returns the code itself; a null code becomes "" and gives "".
        String name = new Locale("", country.countryCode == null ? "" : country.countryCode).getDisplayCountry();
        // Both of those cases fall back to the service's name. For example, "de" in an English
        // locale gives "Germany", while an unnamed code equals its own display result (ignoring
        // case) and yields country.name.
        return name.isEmpty() || name.equalsIgnoreCase(country.countryCode) ? country.name : name;
    }

    public static CountryRepository instance() {
        return getInstance();
    }

    public ArrayList<Country> sortCountries(List<Country> countries) {
        return getSortedList(countries);
    }
}
