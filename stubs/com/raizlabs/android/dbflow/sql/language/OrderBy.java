// Stands in for DBFlow 4's OrderBy (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/** ORDER BY one column, ascending unless descending() is called. */
public class OrderBy {
    final String columnName;
    boolean ascending = true;

    OrderBy(String columnName) {
        this.columnName = columnName;
    }

    public static OrderBy fromProperty(Property<?> property) {
        return new OrderBy(property.getCursorKey());
    }

    public OrderBy ascending() {
        ascending = true;
        return this;
    }

    public OrderBy descending() {
        ascending = false;
        return this;
    }
}
