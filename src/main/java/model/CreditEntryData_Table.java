/*
 * Holds the id column as a typed property for DBFlow queries on CreditEntryData.
 */
package model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Columns of CreditEntryData (in DBFlow's generated-class name).
 */
public final class CreditEntryData_Table {
    public static final Property<Long> id = new Property<>(CreditEntryData.class, "id");
}
