/*
 * Typed property for DBFlow queries that filter or sort FaxMessage by date.
 */
package model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Columns of FaxMessage.
 */
public final class FaxMessageTable {
    public static final Property<Date> date = new Property<>(FaxMessage.class, "date");
}
