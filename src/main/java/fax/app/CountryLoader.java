/*
 * Answers questions about fax numbers against one price document, which update can swap.
 * parseNumber parses with libphonenumber without a default region. It finds the country among the
 * document's prices by region code and the rate by the longest matching prefix, then wraps the
 * pieces in a PhoneNumberResult. The other lookup names are aliases of parseNumber, except
 * findCountry, which takes its validity from elsewhere.
 */
package fax.app;

import android.content.Context;

import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.PhoneNumberInfo;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

import phone.CountryRepository;
import phone.PhoneNumberResult;

/**
 * Looks fax numbers up in a price document: libphonenumber parses them (numbers start with "+" and
 * the country code), the document gives their country and their rate.
 */
public class CountryLoader {
    FaxNumbersResponse document;

    public CountryLoader(FaxNumbersResponse document) {
        this.document = document;
    }

    /** Takes a newer price document in place of the one held. */
    public void update(FaxNumbersResponse document) {
        this.document = document;
    }

    public FaxNumbersResponse getData() {
        return document;
    }

    /** The priced countries with their flags, in the document's order; a new list. */
    public List<Country> loadCountries(Context context) {
        return CountryRepository.getInstance().countriesFor(document);
    }

    /** The document's rate entries (per number prefix). */
    public List<PhoneNumberInfo> getCountries() {
        // Never null: a missing document or entry list gives an empty list, so findRate can loop
        // without checks.
        return document != null && document.entries != null ? document.entries : new ArrayList<PhoneNumberInfo>();
    }

    /** Any text: "" or a number that does not parse gives a result that is not valid. */
    public PhoneNumberResult parseNumber(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // The normalized input is kept as the fallback for findRate when parsing fails; it gets a
        // rate only if it starts with "+".
        String digits = PhoneNormalizer.normalize(number);
        String formatted = number;
        boolean valid = false;
        String regionCode = null;
        try {
            // Region "ZZ" means unknown, so only numbers written with "+" and a country code
            // parse; "0212345678" throws and the defaults above stay.
            Phonenumber.PhoneNumber parsed = util.parse(number, "ZZ");
            valid = util.isValidNumber(parsed);
            regionCode = util.getRegionCodeForNumber(parsed);
            formatted = util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            // Rebuilding the number from "+", the country code and the national number drops
            // spaces and punctuation, so "+886 2 1234 5678" becomes "+886212345678" for prefix
            // matching.
            digits = "+" + parsed.getCountryCode() + util.getNationalSignificantNumber(parsed);
        } catch (NumberParseException e) {
            // not a number with a country code: no country, no rate
        }
        // regionCode is null when parsing failed or no region matched, and is passed on as it is,
        // along with the prices or an empty list.
        Country country = CountryRepository.getInstance().findByCode(regionCode, document != null && document.prices != null ? document.prices : new ArrayList<Country>());
        return new PhoneNumberResult(number, formatted, valid, country, findRate(digits));
    }

    /** The ISO code of the number's country as parseNumber finds it (with "+" and the country code), or null. */
    public static String countryCodeOf(String number) {
        // The same parsing as parseNumber but without the document, so it needs no prices loaded.
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.getRegionCodeForNumber(util.parse(number, "ZZ"));
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The entry whose prefix is the longest start of the number's digits (with "+"), or null. */
    PhoneNumberInfo findRate(String digits) {
        // Digits without a leading "+" never match, so a number that did not parse gets no rate.
        if (!digits.startsWith("+")) {
            return null;
        }
        PhoneNumberInfo found = null;
        for (PhoneNumberInfo entry : getCountries()) {
            // startsWith(prefix, 1) compares after the "+". With "+886212345678", the prefixes
            // "886" and "8862" both match and "8862" wins as the longer one. A later entry of
            // equal length does not replace an earlier one.
            if (entry.prefix != null && digits.startsWith(entry.prefix, 1)
                    && (found == null || entry.prefix.length() > found.prefix.length())) {
                found = entry;
            }
        }
        return found;
    }

    public void refresh(FaxNumbersResponse document) {
        update(document);
    }

    public PhoneNumberResult lookup(String number) {
        return parseNumber(number);
    }

    /** parseNumber's result, valid when the number's country is in the price document. */
    public PhoneNumberResult findCountry(String number) {
        PhoneNumberResult result = parseNumber(number);
        // Only the validity flag changes: it comes from result.hasCountry() instead of
        // libphonenumber's check, while the formatted text, country and rate are kept.
        return new PhoneNumberResult(number, result.getFormattedNumber(), result.hasCountry(), result.getCountry(), result.getInfo());
    }

    public PhoneNumberResult findEntry(String number) {
        return parseNumber(number);
    }

    public PhoneNumberResult query(String number) {
        return parseNumber(number);
    }
}
