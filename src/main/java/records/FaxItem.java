package records;

import app.store.IdentifiedItem;

/**
 * Another name for app.store.IdentifiedItem.
 */
public class FaxItem extends IdentifiedItem {
}
