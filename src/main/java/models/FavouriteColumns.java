/*
 * Typed column properties for DBFlow queries that pick a group's entries or order them by date
 * added.
 */
package models;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Columns of FavouriteEntry: FAVOURITE_ID is the favourite group it belongs to, DATE when it was
 * added.
 */
public final class FavouriteColumns {
    public static final Property<Long> FAVOURITE_ID = new Property<>(FavouriteEntry.class, "favouriteId");
    public static final Property<Date> DATE = new Property<>(FavouriteEntry.class, "addedDate");
}
