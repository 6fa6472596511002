/*
 * Names the sortOrder column as a typed query property for ordering and filtering FavoriteItem
 * rows.
 */
package app.model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Columns of FavoriteItem.
 */
public final class FavoriteColumns {
    public static final Property<Long> sortOrder = new Property<>(FavoriteItem.class, "sortOrder");
}
