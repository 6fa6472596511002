package model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Columns of FaxJob.
 */
public final class FaxJobTable {
    public static final Property<String> ID = new Property<>(FaxJob.class, "id");
}
