/*
 * Gathers the view and menu ids those screens use into one final class of constants, listed in
 * alphabetical order of name. Each value is assigned straight from R, so it always equals the R id
 * of the same name.
 */
package resources;

import com.gartaza.fax886.R;

/**
 * View and menu item ids read by CreditsActivity, DetailItem, RestoreItemListActivity; each
 * constant is the R entry of the same name.
 */
public final class ViewIds {
    public static final int action_delete = R.id.action_delete;
    /** appcompat's own action mode bar; the app R shares the merged library ids. */
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_search = R.id.action_search;
    public static final int creditsText = R.id.creditsText;
    public static final int detailFirstLine = R.id.detailFirstLine;
    public static final int detailFourthLine = R.id.detailFourthLine;
    /**
     * A view id, distinct from LayoutIds.detailItem, which has the same name but is a layout id.
     */
    public static final int detailItem = R.id.detailItem;
    public static final int detailSecondLine = R.id.detailSecondLine;
    public static final int detailThirdLine = R.id.detailThirdLine;
    public static final int empty_view = R.id.empty_view;
    public static final int recycler_view = R.id.recycler_view;
    public static final int toolbar = R.id.toolbar;
}
