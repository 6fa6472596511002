package model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Columns of FaxMessage; orderColumn is its date.
 */
public final class PhoneFormatter {
    public static final Property<Date> orderColumn = new Property<>(FaxMessage.class, "date");
}
