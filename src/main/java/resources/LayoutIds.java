/*
 * Copies three layout ids into constants of a final class so those screens can refer to them here.
 * The names match R exactly, including the mix of camelCase and snake_case.
 */
package resources;

import com.gartaza.fax886.R;

/**
 * Layout resource ids read by CreditsActivity, DetailItem, RestoreItemListActivity; each constant
 * is the R entry of the same name.
 */
public final class LayoutIds {
    public static final int activity_restore_item_list = R.layout.activity_restore_item_list;
    public static final int activityCredits = R.layout.activityCredits;
    public static final int detailItem = R.layout.detailItem;
}
