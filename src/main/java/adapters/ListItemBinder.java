package adapters;

/**
 * The row binder of the favourites list (app.fax.ui.ListItemBinder) under the name and type
 * parameter PickRestoreActivity uses.
 */
public class ListItemBinder<T> extends app.fax.ui.ListItemBinder {
}
