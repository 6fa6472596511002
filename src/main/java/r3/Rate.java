package r3;

import records.FaxItem;

/**
 * Another name for app.store.IdentifiedItem (a rate entry of the product list).
 */
public class Rate extends FaxItem {
}
