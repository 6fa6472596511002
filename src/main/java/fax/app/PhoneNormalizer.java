/*
 * Reduces typed fax numbers to bare digits with an optional leading plus, and formats stored
 * numbers for display with libphonenumber.
 */
package fax.app;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Fax numbers as the app keeps and shows them.
 */
public class PhoneNormalizer {

    /**
     * The digits of a number, with its "+" when it starts with one: separators, letters and any
     * later "+" are dropped, e.g. "(+882) 1234-45(03)" gives "+88212344503".
     */
    public static String normalize(String number) {
        if (number == null) {
            // Null gives an empty string, never null.
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (char c : number.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c == '+' && digits.length() == 0) {
                digits.append('+');
            }
        }
        return digits.toString();
    }

    /** The number in international format ("+886 2 2345 6789"), or as given when it does not parse. */
    public static String format(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // With region "ZZ" (none), only a number that carries its country code after a "+"
            // parses; "02 2345 6789" throws and comes back unchanged.
            return util.format(util.parse(number, "ZZ"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return number;
        }
    }
}
