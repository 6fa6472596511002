/*
 * Gives two counts: rows of FaxMessage whose read column is false, and the number of entries
 * MessageStore.load returns for the app's context.
 */
package fax.app;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import model.FaxMessage;

/**
 * Counts for the messages icon of the job list.
 */
public class MessageCounts {
    static final Property<Boolean> read = new Property<>(FaxMessage.class, "read");

    /** Stored messages the user has not opened. */
    public static long getUnreadCount() {
        // The unread rows are loaded as a list and counted in memory.
        return new Select().from(FaxMessage.class).where(read.eq(false)).queryList().size();
    }

    /** Messages that arrived since the user last left the inbox. */
    public static long getBadgeCount() {
        return MessageStore.load(FlowManager.getContext()).size();
    }
}
