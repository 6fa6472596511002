/*
 * Builds an ascending OrderBy from a DBFlow property once, in the static factory; build returns
 * that same object every time, and the private constructor leaves asc as the only way to make one.
 */
package app.db;

import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * DBFlow's OrderBy under the names FavoritesFragment calls: Order.asc(column).build().
 */
public class Order {
    private final OrderBy orderBy;

    private Order(OrderBy orderBy) {
        this.orderBy = orderBy;
    }

    public static Order asc(Property<?> column) {
        return new Order(OrderBy.fromProperty(column).ascending());
    }

    public OrderBy build() {
        return orderBy;
    }
}
