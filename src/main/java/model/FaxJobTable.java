/*
 * Typed column properties for DBFlow queries that select FaxJob rows by id or by creation date.
 */
package model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Columns of FaxJob.
 */
public final class FaxJobTable {
    public static final Property<String> ID = new Property<>(FaxJob.class, "id");
    public static final Property<Date> createdDate = new Property<>(FaxJob.class, "createdDate");
}
