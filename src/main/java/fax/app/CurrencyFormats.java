package fax.app;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Number formats for store prices.
 */
public class CurrencyFormats {
    /**
     * The default locale's currency format with the given ISO 4217 currency, e.g. "$0.10" for
     * "USD" in the US; null for an unknown code.
     */
    public static DecimalFormat forCurrency(String currencyCode) {
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currencyCode));
            return format instanceof DecimalFormat ? (DecimalFormat) format : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
