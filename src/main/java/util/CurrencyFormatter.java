/*
 * Formats credit amounts as text, rounding an exact BigDecimal half up to two decimals.
 */
package util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Credit amounts with two decimals and grouping, e.g. 1234.5 gives "1,234.50"; null gives "".
 */
public class CurrencyFormatter {
    /**
     * 2.345 gives "2.35" and 2.344 gives "2.34". Grouping and decimal marks come from the default
     * locale, so a German device shows "1.234,50".
     */
    public static String format(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        DecimalFormat format = new DecimalFormat("#,##0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount);
    }
}
