// Stands in for DBFlow 4's Select (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

/** SELECT * over one model's table. */
public class Select {

    /**
     * Takes no column list; DBFlow's Select also accepts properties.
     */
    public <T> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
