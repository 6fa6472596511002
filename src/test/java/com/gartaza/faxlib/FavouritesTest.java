/*
 * Drives the CSV import screen with its country list, and the draggable list, through Robolectric.
 * Each test gets its own stub fax service, whose URL reaches the API client through a system
 * property that is set before the test and cleared after it. Other tests import the static
 * helpers: await pumps the main looper until a condition holds, favourite stores a favourite with
 * its entries, and newUser creates the service's user. prices builds on newUser, so the import
 * tests run in a fixed order: create the user, query the prices, then start the importer with the
 * price document.
 */
package com.gartaza.faxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ApiTask;
import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.activities.CountryCodeListActivity;
import com.gartaza.faxlib.activities.ImportCSVActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.fax.ViewIds;
import app.fax.ui.SearchableItem;
import app.model.FavoriteItem;
import fax.app.PriceQueryHelper;
import faxserver.FaxServiceStub;
import model.Account;
import models.FavouriteEntry;

/**
 * The CSV import with its country list and the drag list, started the way the app
 * starts them, against the stub fax service; and the helpers the other favourites tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * A new stub for every test, started in startServer and stopped in stopServer, so no service
     * state carries from one test to the next.
     */
    FaxServiceStub server;

    @Before
    public void startServer() throws Exception {
        server = new FaxServiceStub().start();
        // The API client takes its base URL from this property, so it must be set before any
        // service call in the test. stopServer clears it so that a later test does not reach a
        // stopped server.
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /**
     * Between checks, runs the main looper's queued work so that callbacks posted from background
     * work get delivered. It allows up to 2000 rounds with a 5 ms sleep each, about ten seconds
     * plus looper time, before failing with "timed out". A condition that is already true returns
     * without any idling.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checks once more, so a condition that turns true during the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs only the work already queued on the main looper and does not wait for background work.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stored favourite with its entries given as number, label pairs. */
    public static FavoriteItem favourite(String name, long sortOrder, String... numbersAndLabels) {
        FavoriteItem favourite = new FavoriteItem();
        favourite.name = name;
        favourite.sortOrder = sortOrder;
        favourite.createdAt = new Date();
        // The favourite is inserted first, so the entries below are linked to a favourite that is
        // already stored.
        favourite.insert();
        // Walks the varargs in pairs: the even index is the number and the next one is its label.
        // With no pairs, the favourite has no entries.
        for (int i = 0; i < numbersAndLabels.length; i += 2) {
            FavouriteEntry entry = new FavouriteEntry();
            entry.setFavourite(favourite);
            entry.phoneNumber = numbersAndLabels[i];
            entry.name = numbersAndLabels[i + 1];
            // Each pair gets a distinct, increasing added date: 0, 2000 and 4000 ms after the
            // epoch for the first three pairs, because i steps by 2.
            entry.addedDate = new Date(1000L * i);
            entry.insert();
        }
        return favourite;
    }

    /** The service's new user, stored as the session's account. */
    public static Activity newUser() throws Exception {
        // A bare activity serves as the context that UserService needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ApiResponse<Account>> user = new AtomicReference<>();
        // await below only waits for a response to arrive. Nothing here checks whether the user
        // was created successfully.
        UserService.createUser(activity, user::set);
        await(() -> user.get() != null);
        return activity;
    }

    /** The price document of a new user, as the favourite's screen loads it. */
    FaxNumbersResponse prices() throws Exception {
        // Creates the user that the price query then runs for.
        Activity activity = newUser();
        AtomicReference<FaxNumbersResponse> document = new AtomicReference<>();
        // Only the result is kept and the success flag is ignored. A query that delivers a null
        // result makes the await below time out.
        PriceQueryHelper.queryPrice(activity, (success, result) -> document.set(result), new ApiTask("prices"));
        await(() -> document.get() != null);
        return document.get();
    }

    /** A country is picked from the list, then a CSV file; its numbers come back as JSON. */
    @Test
    public void csvImportTakesTheChosenCountrysPrefixForLocalNumbers() throws Exception {
        // The importer reads the price document from this extra, so prices() has to finish before
        // the activity is built.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImportCSVActivity.class)
                .putExtra("PriceQueryResult", prices());
        ImportCSVActivity importer = Robolectric.buildActivity(ImportCSVActivity.class, start).setup().get();

        // Tapping the flag starts the country list for a result. Robolectric does not run that
        // activity, so the test builds it from the recorded intent and hands its result back by
        // hand.
        importer.findViewById(app.fax.ViewIds.flagImage).performClick();
        Intent listIntent = shadowOf(importer).getNextStartedActivityForResult().intent;
        CountryCodeListActivity list = Robolectric.buildActivity(CountryCodeListActivity.class, listIntent).setup().get();
        ListView countries = list.findViewById(app.fax.ViewIds.countryList);
        // Scans every row; if several rows have the code US, the last one wins.
        int us = -1;
        for (int i = 0; i < countries.getCount(); i++) {
            if ("US".equals(((Country) countries.getItemAtPosition(i)).countryCode)) us = i;
        }
        countries.performItemClick(null, us, us);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Delivers the list's result to the importer under the intent it started, which sets the
        // shown prefix to "+1".
        shadowOf(importer).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("+1", ((TextView) importer.findViewById(app.fax.ViewIds.countryCodeText)).getText().toString());

        File csv = new File(importer.getCacheDir(), "phones.csv");
        try (FileWriter writer = new FileWriter(csv)) {
            // Three lines: a local number with no prefix, an empty line, and a number already in
            // international form. The empty line gives no entry, so two numbers come back: the
            // first gains the chosen "+1 " prefix and the second is kept as written.
            writer.write("212-555-0100,Office\n\n+886 2 2345 6789,Taipei\n");
        }
        shadowOf(importer.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        importer.findViewById(app.fax.ViewIds.pickFileButton).performClick();
        Intent picker = shadowOf(importer).getNextStartedActivityForResult().intent;
        // Answers the file picker with the CSV's file URI. The importer then reads the file and
        // finishes itself, which await waits for.
        shadowOf(importer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        await(importer::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
        // The numbers come back through a file whose path is in this extra. The file holds a JSON
        // array of SearchableItem, which is read here with Gson.
        String path = shadowOf(importer).getResultIntent().getStringExtra("numbers_csv_path");
        List<SearchableItem> numbers = new Gson().fromJson(new FileReader(path), new TypeToken<ArrayList<SearchableItem>>() {}.getType());
        assertEquals(2, numbers.size());
        // in the form the number dialog stores, so a typed number is seen as a repeat
        assertEquals("+1 212-555-0100", numbers.get(0).name);
        assertEquals("Office", numbers.get(0).detail);
        assertEquals("+886 2 2345 6789", numbers.get(1).name);
    }

    /** A row the CSV reader cannot read stops the import with the reader's message. */
    @Test
    public void aCsvRowThatCannotBeReadStopsTheImportWithItsMessage() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImportCSVActivity.class)
                .putExtra("PriceQueryResult", prices());
        ImportCSVActivity importer = Robolectric.buildActivity(ImportCSVActivity.class, start).setup().get();
        File csv = new File(importer.getCacheDir(), "phones.csv");
        try (FileWriter writer = new FileWriter(csv)) {
            writer.write("+1 212-555-0100,Office\n+1 212-555-0101,\"Main\" desk\n+1 212-555-0102,Lab\n");
        }
        shadowOf(importer.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        importer.findViewById(app.fax.ViewIds.pickFileButton).performClick();
        Intent picker = shadowOf(importer).getNextStartedActivityForResult().intent;
        shadowOf(importer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        await(() -> importer.isFinishing() || (ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("(line 2)")));
        assertFalse(importer.isFinishing());
    }

    /** A long press picks a row up and moving over another row puts it there. */
    @Test
    public void theDragListMovesAPickedUpRowWhereTheFingerGoes() {
        // setup lays out the list, so its first rows exist as child views, and the touch events
        // below use their positions.
        ListViewDraggingAnimation activity = Robolectric.buildActivity(ListViewDraggingAnimation.class).setup().windowFocusChanged(true).get();
        DynamicListView list = activity.findViewById(app.ViewIds.draggableListViewId);
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        // Advances the looper's clock past twice the long-press timeout, so the pending long-press
        // check fires and picks up the first row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        long now = SystemClock.uptimeMillis();
        // The vertical middle of the third row. Moving there carries the picked row past the
        // second and third rows, which gives the order 2, 3, 1, 4.
        float y = third.getTop() + third.getHeight() / 2f;
        // The move and up events keep the down time, so they belong to the same gesture as the
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, 10, y, 0));

        assertEquals("Item 2", list.getItemAtPosition(0));
        assertEquals("Item 3", list.getItemAtPosition(1));
        assertEquals("Item 1", list.getItemAtPosition(2));
        assertEquals("Item 4", list.getItemAtPosition(3));
    }
}
