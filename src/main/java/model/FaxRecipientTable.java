/*
 * Typed property for DBFlow queries on FaxRecipient by id.
 */
package model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Columns of FaxRecipient.
 */
public final class FaxRecipientTable {
    public static final Property<String> ID = new Property<>(FaxRecipient.class, "id");
}
