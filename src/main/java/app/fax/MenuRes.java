/*
 * Copies the app's menu resource ids from R into constants that the listed activities, fragments
 * and adapters inflate from. Names keep the R names exactly, mixed case included, so renaming a
 * menu file means renaming its constant here too; nothing here loads a menu.
 */
package app.fax;

import com.gartaza.fax886.R;

/**
 * Menu resource ids read by ActivityFavoriteDetails, ActivityHistoryDetails,
 * ActivityMessageDetails, ActivityMessages, CountryCodeListActivity, FavoritesFragment,
 * FaxJobAdapter, InAppActivity, ItemListFragment, PickContactActivity, RestoreItemListActivity,
 * ScreenSlideActivity; each constant is the R entry of the same name.
 */
public final class MenuRes {
    public static final int actionModeMenu = R.menu.actionModeMenu;
    /**
     * ATTACHMENT_MENU and CONTACT_MENU keep upper-case names because their R entries carry them.
     */
    public static final int ATTACHMENT_MENU = R.menu.ATTACHMENT_MENU;
    public static final int CONTACT_MENU = R.menu.CONTACT_MENU;
    public static final int countryCodeListMenu = R.menu.countryCodeListMenu;
    public static final int favoritesMenu = R.menu.favoritesMenu;
    public static final int favouriteMenu = R.menu.favouriteMenu;
    public static final int inAppMenuId = R.menu.inAppMenuId;
    public static final int mainMenu = R.menu.mainMenu;
    public static final int messageMenu = R.menu.messageMenu;
    public static final int messagesActionMode = R.menu.messagesActionMode;
    public static final int messagesMenu = R.menu.messagesMenu;
    public static final int pickContact = R.menu.pickContact;
    public static final int restore_cab = R.menu.restore_cab;
    public static final int restore_list = R.menu.restore_list;
    public static final int screen_slide_menu = R.menu.screen_slide_menu;
    public static final int searchMenu = R.menu.searchMenu;
    public static final int selectionMenu = R.menu.selectionMenu;
}
