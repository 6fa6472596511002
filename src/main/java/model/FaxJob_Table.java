/*
 * Typed property for DBFlow queries on FaxJob's jobId column.
 */
package model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Columns of FaxJob (in DBFlow's generated-class name).
 */
public final class FaxJob_Table {
    public static final Property<String> jobId = new Property<>(FaxJob.class, "jobId");
}
