/*
 * Wraps DBFlow's Select so a query reads from(table), then optional orderBy calls, then list().
 * Selection keeps a single Where, changes it in place and returns itself so the calls chain.
 */
package app.db;

import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

/**
 * DBFlow's Select under the names FavoritesFragment calls: from(table).orderBy(order).list().
 */
public class Query {
    public <T> Selection<T> from(Class<T> table) {
        // The where() with no conditions leaves every row of the table selected.
        return new Selection<>(new Select().from(table).where());
    }

    public static class Selection<T> {
        private final Where<T> where;

        Selection(Where<T> where) {
            this.where = where;
        }

        public Selection<T> orderBy(OrderBy orderBy) {
            where.orderBy(orderBy);
            return this;
        }

        public List<T> list() {
            // Runs the query on every call; nothing is cached.
            return where.queryList();
        }
    }
}
