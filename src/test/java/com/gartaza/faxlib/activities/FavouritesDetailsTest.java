/*
 * Opens a favourite's details screen with the favourite in its intent. Each test's setup first
 * starts the stub service and creates a user, and open waits for the screen's price result before
 * the test acts. Favourites are made with FavouritesTest's favourite helper and checked in two
 * ways: through the screen's list and through storedNumbers, which reads the entries back from the
 * database. The tests add numbers through the dialog, a contact pick and a CSV import, handing
 * back the import's JSON file the way ImportCSVActivity's result would. They also rename, search
 * and delete.
 */
package com.gartaza.faxlib.activities;

import static com.gartaza.faxlib.FavouritesTest.await;
import static com.gartaza.faxlib.FavouritesTest.favourite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.UserService;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.fax.ViewIds;
import app.fax.ui.SearchableItem;
import app.model.FavoriteItem;
import faxserver.FaxServiceStub;
import model.Account;
import models.FavouriteEntry;

/**
 * A favourite's details screen, opened the way the favourites list opens it, against the
 * stub fax service for its price table.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesDetailsTest {
    FaxServiceStub server;

    @Before
    public void startServerAndUser() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        AtomicReference<ApiResponse<Account>> user = new AtomicReference<>();
        // A bare activity serves as the context for creating the user.
        UserService.createUser(Robolectric.buildActivity(Activity.class).setup().get(), user::set);
        await(() -> user.get() != null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    static ActivityFavoriteDetails open(FavoriteItem favourite) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFavoriteDetails.class)
                .putExtra("favourite", favourite).putExtra("is_pick_mode", false);
        ActivityFavoriteDetails details = Robolectric.buildActivity(ActivityFavoriteDetails.class, intent).setup().get();
        // The screen gets its price result from the service after setup, so open returns only once
        // the screen holds it.
        await(() -> details.priceQueryResult != null);
        return details;
    }

    static List<String> storedNumbers(FavoriteItem favourite) {
        List<String> numbers = new ArrayList<>();
        for (FavouriteEntry entry : favourite.getEntries()) {
            // Each entry becomes "number name", in the order that getEntries returns.
            numbers.add(entry.phoneNumber + " " + entry.name);
        }
        return numbers;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Numbers come in by hand, from a picked contact and from a CSV import; repeats are skipped. */
    @Test
    public void numbersAreAddedByHandFromAContactAndFromACsvImport() throws Exception {
        FavoriteItem home = favourite("Home", 1, "+886223456789", "Mum");
        ActivityFavoriteDetails details = open(home);
        assertEquals("Home", text(details, core.ViewIds.nameView));
        // The count text is always "<n> numbers", even for a count of one.
        assertEquals("1 numbers", text(details, core.ViewIds.countView));

        // Idling runs pending main-thread work, so the newest alert read below is the add dialog.
        details.findViewById(core.ViewIds.addFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(ViewIds.nameEdit)).setText("Office");
        ((EditText) dialog.findViewById(ViewIds.phoneNumberField)).setText("+1 212 555 0123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The typed number is stored as "+1 212-555-0123", as the final check on stored numbers
        // shows.
        await(() -> details.favourites.size() == 2);

        details.findViewById(core.ViewIds.addFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The contact button starts PickContactActivity for a result. The answer is handed back by
        // hand as a list of SearchableItem under "numbers", and OK then adds the picked number.
        dialog.findViewById(ViewIds.pickContactButton).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(PickContactActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<SearchableItem> picked = new ArrayList<>(Arrays.asList(new SearchableItem("+886 2 2345 6790", "Dad")));
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("numbers", picked));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> details.favourites.size() == 3);

        shadowOf(details).clickMenuItem(core.ViewIds.importAction);
        Intent importer = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(ImportCSVActivity.class.getName(), importer.getComponent().getClassName());
        File imported = new File(details.getCacheDir(), "import.csv");
        try (FileWriter writer = new FileWriter(imported)) {
            writer.write(new Gson().toJson(Arrays.asList(new SearchableItem("+886223456789", "Mum"), new SearchableItem("+12125550100", "Desk"))));
        }
        // Handed back the way ImportCSVActivity returns it: a path to a JSON file of
        // SearchableItem, which the screen deletes after reading. The first item repeats a stored
        // number, so only one number is added and the summary reports one skipped, taking the
        // count from 3 to 4.
        shadowOf(details).receiveResult(importer, Activity.RESULT_OK, new Intent().putExtra("numbers_csv_path", imported.getPath()));
        await(() -> details.favourites.size() == 4);
        assertFalse(imported.exists());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1 number(s) already in the list were skipped"));
        assertEquals("4 numbers", text(details, core.ViewIds.countView));
        // Stored order follows the order of adding: the original entry, the typed number, the
        // picked number, then the imported one.
        assertEquals(Arrays.asList("+886223456789 Mum", "+1 212-555-0123 Office", "+886 2 2345 6790 Dad", "+12125550100 Desk"), storedNumbers(home));
    }

    /** The import's summary counts a valid number of a country the price table lacks as unpriced. */
    @Test
    public void importedNumbersOfUnpricedCountriesAreCountedAsUnpriced() throws Exception {
        ActivityFavoriteDetails details = open(favourite("Home", 1));
        shadowOf(details).clickMenuItem(core.ViewIds.importAction);
        Intent importer = shadowOf(details).getNextStartedActivityForResult().intent;
        File imported = new File(details.getCacheDir(), "import.csv");
        try (FileWriter writer = new FileWriter(imported)) {
            // According to the summary checked below, the price table has no price for either
            // number's country, but both numbers are still added.
            writer.write(new Gson().toJson(Arrays.asList(new SearchableItem("+1 020 7946 0958", "London"), new SearchableItem("+55 11 3456-7890", "Brazil"))));
        }
        shadowOf(details).receiveResult(importer, Activity.RESULT_OK, new Intent().putExtra("numbers_csv_path", imported.getPath()));
        await(() -> details.favourites.size() == 2);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2 number(s) have no price for their country"));
    }

    /** The favourite is renamed, its numbers searched, one deleted from a selection, then all. */
    @Test
    public void theFavouriteIsRenamedSearchedAndItsNumbersDeleted() throws Exception {
        FavoriteItem home = favourite("Home", 1, "+886223456789", "Mum", "+886223456790", "Dad", "+12125550100", "Desk");
        ActivityFavoriteDetails details = open(home);

        details.findViewById(core.ViewIds.renameLayout).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText(" Family ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Family", text(details, core.ViewIds.nameView));
        // Only this favourite exists in the database, so querySingle returns it.
        assertEquals("Family", new Select().from(FavoriteItem.class).querySingle().name);

        ListView list = details.findViewById(core.ViewIds.listView);
        MenuItem search = ((Toolbar) details.findViewById(core.ViewIds.toolbar)).getMenu().findItem(core.ViewIds.searchAction);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dad", false);
        await(() -> list.getAdapter().getCount() == 1);
        search.collapseActionView();
        await(() -> list.getAdapter().getCount() == 3);

        // Checks the first row, then finds the delete action through the window's decor view
        // instead of the toolbar.
        list.setItemChecked(0, true);
        details.getWindow().getDecorView().findViewById(core.ViewIds.deleteAction).performClick();
        assertEquals(Arrays.asList("+886223456790 Dad", "+12125550100 Desk"), storedNumbers(home));

        // Clear all asks for confirmation first. OK removes every entry, both stored and shown.
        shadowOf(details).clickMenuItem(core.ViewIds.clearAllAction);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedNumbers(home).isEmpty());
        assertEquals(0, list.getAdapter().getCount());

        // Going back finishes the screen with RESULT_OK.
        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }
}
