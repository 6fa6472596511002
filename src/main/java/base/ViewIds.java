/*
 * Re-exports the app's view and menu item ids as constants in base, so the activities can look up
 * views and menu items without importing com.gartaza.fax886.R; each value is copied from R when
 * the class loads.
 */
package base;

import com.gartaza.fax886.R;

/**
 * View and menu item ids read by OrderableListActivity, PickContactActivity, PickRestoreActivity,
 * RecipientDetailsActivity; each constant is the R entry of the same name.
 */
public final class ViewIds {
    public static final int dragListView = R.id.dragListView;
    public static final int emptyView = R.id.emptyView;
    public static final int fab = R.id.fab;
    public static final int listFab = R.id.listFab;
    public static final int optionsItem = R.id.optionsItem;
    public static final int pickContactsItem = R.id.pickContactsItem;
    public static final int recyclerView = R.id.recyclerView;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int tabs = R.id.tabs;
    public static final int toolbar = R.id.toolbar;
    public static final int viewPager = R.id.viewPager;
}
