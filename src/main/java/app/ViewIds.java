/*
 * Copies view and menu ids from the generated R class into plain constants, giving the listed
 * classes one place to refer to them; renaming a view or menu id means renaming the constant here
 * too.
 */
package app;

import com.gartaza.fax886.R;

/**
 * View and menu item ids read by EditTextPreferenceWithValue, InAppActivity,
 * ListPreferenceWithValue, ListViewDraggingAnimation; each constant is the R entry of the same
 * name.
 */
public final class ViewIds {
    public static final int draggableListViewId = R.id.draggableListViewId;
    public static final int listViewId = R.id.listViewId;
    public static final int priceTableMenuItemId = R.id.priceTableMenuItemId;
    public static final int toolbarId = R.id.toolbarId;
    public static final int valueViewId = R.id.valueViewId;
}
