/*
 * Holds two dimension resource ids as fixed literal values.
 */
package app.fax;

public final class DimenIds {
    public static final int dimenMargin = 2131099678;
    public static final int dimenPadding = 2131100309;
}
