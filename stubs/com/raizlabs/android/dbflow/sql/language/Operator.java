// Stands in for DBFlow 4's Operator (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

/** One condition, column = value (IS NULL for a null value). */
public class Operator<T> {
    final String columnName;
    final T value;

    /** Made by Property.eq. */
    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }
}
