/*
 * Gathers view and menu ids under one class so that several screens can share them. Each value is
 * read from R, so the class holds no state. A new id here needs a matching resource entry first,
 * or the reference does not compile.
 */
package core;

import com.gartaza.fax886.R;

/**
 * View and menu item ids read by ActivityFavoriteDetails, ActivityHistoryDetails,
 * ActivityMessageDetails, CreateFaxJobActivity, FaxJobAdapter, ItemListFragment,
 * SplashScreenActivity; each constant is the R entry of the same name.
 */
public final class ViewIds {
    /**
     * addFab and addFabId are separate resource names, so they hold different ids; a lookup by one
     * does not find a view declared with the other.
     */
    public static final int addFab = R.id.addFab;
    public static final int addFabId = R.id.addFabId;
    public static final int bodyWebViewId = R.id.bodyWebViewId;
    public static final int clearAllAction = R.id.clearAllAction;
    public static final int countView = R.id.countView;
    public static final int creditsLabelId = R.id.creditsLabelId;
    public static final int creditsTextId = R.id.creditsTextId;
    public static final int dateTextId = R.id.dateTextId;
    public static final int deleteAction = R.id.deleteAction;
    /**
     * deleteAction, deleteId and deleteMenuItemId are three distinct ids; a check against one of
     * them does not match an item declared with another.
     */
    public static final int deleteId = R.id.deleteId;
    public static final int deleteMenuItemId = R.id.deleteMenuItemId;
    public static final int documentGridId = R.id.documentGridId;
    public static final int editNameIcon = R.id.editNameIcon;
    /**
     * emptyView and emptyViewId, like listView and listViewId below, name different resources and
     * cannot stand in for each other.
     */
    public static final int emptyView = R.id.emptyView;
    public static final int emptyViewId = R.id.emptyViewId;
    public static final int fabId = R.id.fabId;
    public static final int favouriteButtonId = R.id.favouriteButtonId;
    public static final int freeCreditsTextId = R.id.freeCreditsTextId;
    public static final int headerTextId = R.id.headerTextId;
    public static final int importAction = R.id.importAction;
    public static final int infoButtonId = R.id.infoButtonId;
    public static final int listView = R.id.listView;
    public static final int listViewId = R.id.listViewId;
    public static final int loadingTextId = R.id.loadingTextId;
    public static final int menuDelete = R.id.menuDelete;
    public static final int menuEdit = R.id.menuEdit;
    public static final int menuEditPdf = R.id.menuEditPdf;
    public static final int menuOrder = R.id.menuOrder;
    public static final int menuRemove = R.id.menuRemove;
    public static final int menuScan = R.id.menuScan;
    public static final int nameLayoutId = R.id.nameLayoutId;
    public static final int nameView = R.id.nameView;
    public static final int progressBarId = R.id.progressBarId;
    public static final int recipientListId = R.id.recipientListId;
    public static final int recyclerViewId = R.id.recyclerViewId;
    public static final int refreshId = R.id.refreshId;
    public static final int renameLayout = R.id.renameLayout;
    public static final int searchAction = R.id.searchAction;
    /**
     * searchAction, searchId and searchMenuItemId are distinct ids; use the one that the layout or
     * menu in question declares.
     */
    public static final int searchId = R.id.searchId;
    public static final int searchMenuItemId = R.id.searchMenuItemId;
    public static final int statusTextId = R.id.statusTextId;
    public static final int subjectTextId = R.id.subjectTextId;
    /**
     * swipeRefresh and swipeRefreshId, and toolbar and toolbarId below, are likewise two ids each,
     * one per resource name.
     */
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int swipeRefreshId = R.id.swipeRefreshId;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarId = R.id.toolbarId;
    public static final int totalCreditsTextId = R.id.totalCreditsTextId;
    public static final int viewSwitcherId = R.id.viewSwitcherId;
}
