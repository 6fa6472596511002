/*
 * Builds a formatter for a store price: the device locale decides symbol placement and separators,
 * and the code decides the currency shown. Currency.getInstance throws IllegalArgumentException
 * for a code it does not know.
 */
package fax.app;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Money formats per currency code (the store's prices).
 */
public class CurrencyFormats {
    /** The default locale's currency format for the ISO 4217 code. */
    public static DecimalFormat forCurrency(String currencyCode) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format;
    }
}
