/*
 * Holds the outcome of one lookup in immutable fields that only the constructor fills. A number
 * can have a country but no price entry, so hasCountry and isFound answer separately. getName and
 * getResult return the same values as getFormattedNumber and getInfo.
 */
package phone;

import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.Api.PhoneNumberInfo;

/**
 * A fax number looked up in the price document (fax.app.CountryLoader.parseNumber): whether
 * libphonenumber takes it as valid, its country among the priced ones, and its price entry.
 */
public class PhoneNumberResult {
    final String input;
    final String formattedNumber;
    final boolean valid;
    final Country country;
    final PhoneNumberInfo info;

    public PhoneNumberResult(String input, String formattedNumber, boolean valid, Country country, PhoneNumberInfo info) {
        this.input = input;
        this.formattedNumber = formattedNumber;
        this.valid = valid;
        this.country = country;
        this.info = info;
    }

    /** The number belongs to a country of the price document. */
    public boolean hasCountry() {
        return country != null;
    }

    public Country getCountry() {
        return country;
    }

    public boolean isValid() {
        return valid;
    }

    /** International format ("+886 2 2345 6789") when the number parses, else as given. */
    public String getFormattedNumber() {
        return formattedNumber;
    }

    /** The price entry with the longest prefix of the number; null when none matches. */
    public PhoneNumberInfo getInfo() {
        return info;
    }

    /** The number as shown in place of a name. */
    public String getName() {
        return getFormattedNumber();
    }

    /**
     * Same test as getInfo() != null. It is true only when a price entry matched, and it can be
     * false while hasCountry is true.
     */
    public boolean isFound() {
        return info != null;
    }

    public PhoneNumberInfo getResult() {
        return getInfo();
    }
}
