/*
 * Copies the app's layout resource ids from the generated R class into one constants class that
 * the screens, fragments, adapters and preferences listed above read when inflating. Each value is
 * only the R field itself, so no layout is loaded here and nothing runs beyond class
 * initialisation. A layout that code should reach this way needs a line here, and renaming or
 * deleting a layout file changes its R name, so this class stops compiling until the matching
 * constant follows.
 */
package app.fax;

import com.gartaza.fax886.R;

/**
 * Layout resource ids read by ActivityFavoriteDetails, ActivityHistoryDetails,
 * ActivityMessageDetails, ActivityMessages, AnnouncementActivity, CountryCodeListActivity,
 * CreateFaxJobActivity, EditTextPreferenceWithValue, FavoritesFragment, FaxDetailFragment,
 * FaxListFragment, IconListAdapter, ImportCSVActivity, InAppActivity, ItemListFragment,
 * ItemViewBinder, ListItemBinder, ListPreferenceWithValue, ListViewDraggingAnimation,
 * OrderableListActivity, PickContactActivity, PickRestoreActivity, RecipientDetailsActivity,
 * RedeemCodeFragment, ScheduleActivity, ScreenSlideActivity, SimpleWebViewActivity,
 * SplashScreenActivity; each constant is the R entry of the same name.
 */
public final class LayoutIds2 {
    /**
     * Constant names match their R names exactly, snake_case ones included, so a search for a
     * layout name finds both the file and this line.
     */
    public static final int activity_schedule = R.layout.activity_schedule;
    public static final int activity_screen_slide = R.layout.activity_screen_slide;
    public static final int activity_simple_web_view = R.layout.activity_simple_web_view;
    public static final int activityAnnouncement = R.layout.activityAnnouncement;
    public static final int activityCountryCodeList = R.layout.activityCountryCodeList;
    public static final int activityImportCsv = R.layout.activityImportCsv;
    public static final int activityMessages = R.layout.activityMessages;
    public static final int activityOrderableList = R.layout.activityOrderableList;
    public static final int activityPickContact = R.layout.activityPickContact;
    public static final int activityPickRestore = R.layout.activityPickRestore;
    public static final int activityRecipientDetails = R.layout.activityRecipientDetails;
    public static final int documentListItem = R.layout.documentListItem;
    public static final int draggingLayoutId = R.layout.draggingLayoutId;
    public static final int favoritesLayout = R.layout.favoritesLayout;
    public static final int favouriteDetails = R.layout.favouriteDetails;
    public static final int fragment_fax_list = R.layout.fragment_fax_list;
    public static final int historyDetailsLayout = R.layout.historyDetailsLayout;
    public static final int iconListItem = R.layout.iconListItem;
    public static final int inAppLayoutId = R.layout.inAppLayoutId;
    public static final int itemLayoutId = R.layout.itemLayoutId;
    public static final int itemListLayout = R.layout.itemListLayout;
    public static final int layoutCreateFaxJob = R.layout.layoutCreateFaxJob;
    public static final int layoutFaxDetail = R.layout.layoutFaxDetail;
    public static final int layoutItem = R.layout.layoutItem;
    public static final int messageDetailsLayout = R.layout.messageDetailsLayout;
    public static final int preferenceWithValueLayoutId = R.layout.preferenceWithValueLayoutId;
    public static final int redeemCodeFragment = R.layout.redeemCodeFragment;
    public static final int splashScreen = R.layout.splashScreen;
}
