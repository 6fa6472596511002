package fax.app;

/**
 * What the job details' status row (app.fax.ItemEntry) holds: a JobStatus.
 */
public interface ListItem {
    /** The string resource that names it. */
    int getTextId();
}
