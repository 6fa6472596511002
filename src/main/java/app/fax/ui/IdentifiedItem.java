/*
 * Gives a list row a fixed numeric id.
 */
package app.fax.ui;

/**
 * A row with a fixed id, which DragSelectAdapter uses as its stable item id.
 */
public interface IdentifiedItem {
    long getItemId();
}
