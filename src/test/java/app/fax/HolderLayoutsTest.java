/*
 * Inflates layouts and menus through the id holder classes under the app theme, and checks that
 * each looked-up view or menu item exists with the widget type its callers cast it to. One test
 * walks the fax list, its swipeable row, the detail row and the splash screen. It then reuses a
 * single popup menu for two menu resources.
 */
package app.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaza.fax886.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts and menus reached through the id holders hold the views and items their callers look up. */
@RunWith(RobolectricTestRunner.class)
public class HolderLayoutsTest {

    @Test
    public void holderLayoutsAndMenusHoldTheLookedUpViews() {
        // The theme wrapper gives the inflater an app theme, which material widgets such as the
        // floating action button need in order to inflate.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with a null root keeps the layout's own root view, so the lookups search the
        // whole tree without attaching it anywhere.
        View list = inflater.inflate(LayoutIds2.fragment_fax_list, null);
        assertTrue(list.findViewById(ViewIds.quota_layout) instanceof GridLayout);
        assertTrue(list.findViewById(ViewIds.swipe_refresh) instanceof SwipeRefreshLayout);
        assertTrue(list.findViewById(ViewIds.list_view) instanceof ListView);
        assertTrue(list.findViewById(ViewIds.add_button) instanceof FloatingActionButton);

        // camelCase holder names are aliases of snake_case files
        View row = inflater.inflate(LayoutIds2.layoutItem, null);
        // The row layout's root is itself the swipe item, so this check is on the inflated view
        // and not on a child.
        assertTrue(row instanceof ListSwipeItem);
        assertTrue(row.findViewById(ViewIds.viewIdHandle) instanceof ImageView);
        assertTrue(row.findViewById(ViewIds.viewIdRow) instanceof LinearLayout);

        // Qualified names pick the holders in the resources and core packages, since a bare
        // ViewIds here resolves to the one in app.fax.
        View detail = inflater.inflate(resources.LayoutIds.detailItem, null);
        assertTrue(detail.findViewById(resources.ViewIds.detailFourthLine) instanceof TextView);

        View splash = inflater.inflate(LayoutIds2.splashScreen, null);
        assertTrue(splash.findViewById(core.ViewIds.loadingTextId) instanceof TextView);

        PopupMenu popup = new PopupMenu(context, list);
        popup.getMenuInflater().inflate(MenuIds.menu_list, popup.getMenu());
        // The credit item's icon is expected to be a layered drawable.
        assertTrue(popup.getMenu().findItem(ViewIds.credit).getIcon() instanceof LayerDrawable);
        // Clearing the menu makes the size check below count only the attachment menu's items;
        // without it the list menu's items would be added to the four.
        popup.getMenu().clear();
        popup.getMenuInflater().inflate(MenuRes.ATTACHMENT_MENU, popup.getMenu());
        assertEquals(4, popup.getMenu().size());
        assertTrue(popup.getMenu().findItem(core.ViewIds.menuScan) != null);
    }
}
