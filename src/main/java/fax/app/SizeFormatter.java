/*
 * Turns a byte count into a short readable size.
 */
package fax.app;

import java.text.DecimalFormat;

/**
 * File sizes for messages, in steps of 1024: 512000 gives "500 KB", 31457280 gives "30 MB".
 */
public class SizeFormatter {
    static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long bytes) {
        double value = bytes;
        int unit = 0;
        // The loop stops at TB, so larger sizes stay in TB with grouping. 1536 gives "1.5 KB", and
        // a negative count stays in bytes.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + UNITS[unit];
    }
}
