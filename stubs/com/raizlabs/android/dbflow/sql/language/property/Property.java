// Stands in for DBFlow 4's Property (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

/** A column of a model's table, as the _Table classes list them. */
public class Property<T> {
    private final String columnName;

    /** table: the model class the column belongs to (each query names its table itself). */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /** The column's name. */
    public String getCursorKey() {
        return columnName;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(columnName, value);
    }
}
