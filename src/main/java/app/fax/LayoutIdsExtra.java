/*
 * Holds one layout resource id as a fixed literal value.
 */
package app.fax;

public final class LayoutIdsExtra {
    public static final int layoutDialog = 2130968883;
}
