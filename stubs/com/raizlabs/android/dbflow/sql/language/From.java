// Stands in for DBFlow 4's From (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

/** SELECT * FROM one table, all rows. */
public class From<T> {
    final Class<T> table;

    From(Class<T> table) {
        this.table = table;
    }

    public Where<T> where(Operator<?>... conditions) {
        return new Where<>(table, conditions);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return where().orderBy(orderBy);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }

    public T querySingle(DatabaseWrapper wrapper) {
        return where().querySingle(wrapper);
    }
}
