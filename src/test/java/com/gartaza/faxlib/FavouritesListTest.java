/*
 * Drives the favourites tab of MainActivity and the recipient picker PickContactActivity under
 * Robolectric, with ApiClient pointed at a FaxServiceStub that is started before each test and
 * stopped after it. The helpers measure and lay out the DragListView's RecyclerView at a fixed 480
 * by 800 so that view holders exist before rows are read or clicked. drag replays a touch gesture
 * through the list, and storedOrder reads favourites back from the database by sort order. Tests
 * seed data with FavouritesTest's helpers, act through real views, menus and dialogs, and then
 * check the screen, the stored rows, or the intents and results the activities produce.
 */
package com.gartaza.faxlib;

import static com.gartaza.faxlib.FavouritesTest.await;
import static com.gartaza.faxlib.FavouritesTest.favourite;
import static com.gartaza.faxlib.FavouritesTest.idle;
import static com.gartaza.faxlib.FavouritesTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.activities.ActivityFavoriteDetails;
import com.gartaza.faxlib.activities.PickContactActivity;
import com.google.android.material.tabs.TabLayout;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.fax.ViewIds;
import app.fax.ui.SearchableItem;
import app.model.FavoriteColumns;
import app.model.FavoriteItem;
import faxserver.FaxServiceStub;
import model.FaxJob;
import model.FaxRecipient;

/**
 * The favourites tab and the recipient picker, started the way the app starts
 * them, against the stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesListTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own stub server.
     */
    FaxServiceStub server;

    @Before
    public void startServer() throws Exception {
        server = new FaxServiceStub().start();
        // Set before any test builds an activity, so ApiClient.URL_PROPERTY holds the stub's URL
        // for the whole test.
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the URL does not carry over to other tests run in the same JVM.
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /** The main screen with its favourites tab selected. */
    static MainActivity openFavouritesTab() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // tabs and toolbar exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        idle();
        return main;
    }

    /**
     * Measures and lays out again on every call, so rows added, filtered or moved since the last
     * call get view holders.
     */
    static RecyclerView rows(Activity activity) {
        RecyclerView rows = ((DragListView) activity.findViewById(ViewIds.listViewId)).getRecyclerView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A RecyclerView creates and binds holders only during layout, and only for rows that fit
        // in the 800 pixel height.
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    static View row(Activity activity, int position) {
        // The holder is null, and this throws, when the position is past the item count or does
        // not fit in the laid-out height.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(ViewIds.viewIdTitle)).getText().toString();
    }

    /** The tab lists favourites by their order, searches them, and adds one on top. */
    @Test
    public void favouritesAreListedInOrderSearchedAndANewOneGoesOnTop() throws Exception {
        // The second argument sets the order: Home with 1 is expected above Office with 2, even
        // though it is inserted after it.
        favourite("Office", 2, "+12125550100", "Reception");
        favourite("Home", 1, "+886223456789", "Mum");
        MainActivity main = openFavouritesTab();
        assertEquals(2, rows(main).getAdapter().getItemCount());
        assertEquals("Home", title(main, 0));
        assertEquals("Office", title(main, 1));

        MenuItem search = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(ViewIds.searchAction);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("off", false);
        // await polls until the filtered count shows up, since the filter's result may arrive
        // after setQuery returns.
        await(() -> rows(main).getAdapter().getItemCount() == 1);
        assertEquals("Office", title(main, 0));
        // Collapsing the search clears the filter, and both rows come back.
        search.collapseActionView();
        await(() -> rows(main).getAdapter().getItemCount() == 2);

        main.findViewById(ViewIds.addButtonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Clients ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The new favourite is listed above Home, which had the lowest order before.
        assertEquals("Clients", title(main, 0));
        // Adding also starts the details screen for a result, with the new item in the "favourite"
        // extra.
        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFavoriteDetails.class.getName(), details.getComponent().getClassName());
        FavoriteItem added = details.getParcelableExtra("favourite");
        assertEquals("Clients", added.name);
        List<FavoriteItem> stored = new Select().from(FavoriteItem.class).orderBy(OrderBy.fromProperty(FavoriteColumns.sortOrder)).queryList();
        // The database agrees with the screen: by sortOrder the new item comes first and Home
        // second.
        assertEquals(added.getId(), stored.get(0).getId());
        assertEquals("Home", stored.get(1).name);
    }

    /** A favourite's "new fax" starts the compose screen with its numbers as recipients. */
    @Test
    public void aFavouriteStartsANewFaxWithItsNumbers() throws Exception {
        newUser();
        favourite("Home", 1, "+886223456789", "Mum", "+886223456790", "Dad");
        MainActivity main = openFavouritesTab();
        // Tapping a row outside selection mode opens a list dialog; item 1 is the new fax choice.
        row(main, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateFaxJobActivity.class.getName(), compose.getComponent().getClassName());
        // Each number becomes a SearchableItem, with the number as name and its label as detail,
        // in the order given.
        ArrayList<SearchableItem> numbers = compose.getParcelableArrayListExtra("EXTRA_ARRAY_FAX_NUMBERS");
        assertEquals(2, numbers.size());
        assertEquals("+886223456789", numbers.get(0).name);
        assertEquals("Mum", numbers.get(0).detail);

        // Building the compose screen from that intent turns the list into FaxRecipients on its
        // faxJob.
        CreateFaxJobActivity screen = Robolectric.buildActivity(CreateFaxJobActivity.class, compose).setup().get();
        List<FaxRecipient> recipients = screen.faxJob.getRecipients();
        assertEquals(2, recipients.size());
        assertEquals("+886223456790", recipients.get(1).faxNumber);
        assertEquals("Dad", recipients.get(1).name);
        // Exactly two FaxRecipient rows exist, so the compose screen saved both recipients.
        assertEquals(2, new Select().from(FaxRecipient.class).queryList().size());
    }

    /** Sends a touch at the middle of view, moves it over target and lets go, all through list. */
    static void drag(Activity activity, View list, View view, View target) {
        int[] origin = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        list.getLocationInWindow(origin);
        view.getLocationInWindow(from);
        target.getLocationInWindow(to);
        // Coordinates are made relative to list, because the events go to its dispatchTouchEvent,
        // which reads them in the list's own space.
        float x = from[0] - origin[0] + view.getWidth() / 2f;
        float y = from[1] - origin[1] + view.getHeight() / 2f;
        // Aiming at three quarters of the target's height carries the drag past the target's
        // middle; for a target 100 pixels high at 200, toY is 275.
        float toY = to[1] - origin[1] + target.getHeight() * 0.75f;
        // All events share one down time, so the list treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, each a tenth of the way and 20 ms apart, let the list follow the drag
            // step by step instead of jumping to the end.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * step / 10, 0));
            // Lays the rows out again so moved holders take their new positions before the next
            // move.
            rows(activity);
            // Advancing the main looper's clock by the same 20 ms runs the callbacks posted during
            // the move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The release comes 300 ms after the press, later than the last move at 200 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, toY, 0));
        // Two idle seconds let the drop settle and the new order be written before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads from the database, not the adapter, so tests check what was saved.
     */
    static List<String> storedOrder() {
        List<String> names = new ArrayList<>();
        for (FavoriteItem item : new Select().from(FavoriteItem.class).orderBy(OrderBy.fromProperty(FavoriteColumns.sortOrder)).queryList()) {
            names.add(item.name);
        }
        return names;
    }

    /** In selection mode a row is dragged to a new place, and selected rows are deleted. */
    @Test
    public void favouritesAreReorderedByTheirHandleAndDeletedFromTheSelection() {
        favourite("A", 1);
        favourite("B", 2);
        favourite("C", 3);
        MainActivity main = openFavouritesTab();
        // The select menu item turns on selection mode, which shows each row's drag handle.
        shadowOf(main).clickMenuItem(ViewIds.selectAction);
        idle();
        View handle = row(main, 0).findViewById(ViewIds.viewIdHandle);
        assertEquals(View.VISIBLE, handle.getVisibility());
        // Dragging A's handle from row 0 onto row 2 stores B, C, A.
        drag(main, main.findViewById(ViewIds.listViewId), handle, row(main, 2));
        assertEquals(Arrays.asList("B", "C", "A"), storedOrder());

        // In selection mode a tap selects the row; row 1 is C after the drag.
        row(main, 1).performClick();
        // The search starts from the window's decor view, so the delete action is found anywhere
        // in the window, not only inside the activity's content.
        main.getWindow().getDecorView().findViewById(ViewIds.deleteAction).performClick();
        idle();
        assertEquals(Arrays.asList("B", "A"), storedOrder());
        assertEquals(2, rows(main).getAdapter().getItemCount());
    }

    /** The host's contacts provider: a test puts a phone contact in and the picker reads it. */
    public static class ContactsStandIn extends ContentProvider {
        /**
         * Holds phones in insertion order; a phone's id is its 1-based place in this list.
         */
        final List<ContentValues> phones = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            phones.add(values);
            // The first insert returns the phone content URI with id 1, the second id 2, and so
            // on.
            return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phones.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the URI's id is used; the selection and sort arguments are ignored, and an id
            // outside 1 to size throws.
            ContentValues phone = phones.get((int) ContentUris.parseId(uri) - 1);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // Each requested column is copied from the stored values and is null when it was never
            // put.
            for (int i = 0; i < projection.length; i++) row[i] = phone.get(projection[i]);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the single-phone item type.
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static ArrayList<SearchableItem> pickedNumbers(Activity picker) {
        // The picker must have finished with RESULT_OK, and its numbers come back in the "numbers"
        // extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableArrayListExtra("numbers");
    }

    /** The picker's favourites tab hands back a favourite's numbers. */
    @Test
    public void theRecipientPickerReturnsAFavouritesNumbers() {
        favourite("Home", 1, "+886223456789", "Mum");
        // The picker opens on its favourites tab, so row 0 is Home; one tap returns at once.
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class).setup().get();
        idle();
        row(picker, 0).performClick();
        ArrayList<SearchableItem> numbers = pickedNumbers(picker);
        assertEquals("+886223456789", numbers.get(0).name);
        assertEquals("Mum", numbers.get(0).detail);
    }

    /** The past jobs tab hands back a job's recipients. */
    @Test
    public void theRecipientPickerReturnsAPastJobsRecipients() {
        FaxJob job = new FaxJob();
        job.subject = "Quote";
        // The job is saved before its recipient, which setFaxJob links to it.
        job.save();
        FaxRecipient recipient = new FaxRecipient();
        recipient.setFaxJob(job);
        recipient.name = "Sales";
        recipient.faxNumber = "+12125550100";
        recipient.save();
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class).setup().get();
        ((ViewPager) picker.findViewById(base.ViewIds.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView jobs = picker.findViewById(core.ViewIds.recyclerViewId);
        // Laid out like rows() so the first job's holder exists before it is clicked.
        jobs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        jobs.layout(0, 0, 480, 800);
        jobs.findViewHolderForAdapterPosition(0).itemView.performClick();
        ArrayList<SearchableItem> numbers = pickedNumbers(picker);
        assertEquals("+12125550100", numbers.get(0).name);
        assertEquals("Sales", numbers.get(0).detail);
    }

    /**
     * A phone contact picked from the host's contacts comes back as one number, also when a
     * double tap opened two contact screens and another opened after the first closed.
     */
    @Test
    public void theRecipientPickerReturnsAPhoneContact() {
        // Registered under the contacts authority, so the resolver sends Phone.CONTENT_URI to
        // ContactsStandIn.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ContentValues grace = new ContentValues();
        grace.put(ContactsContract.Data.DATA1, "+886 2 2345 6789");
        grace.put(ContactsContract.Data.DISPLAY_NAME, "Grace");
        // The returned URI carries id 1, which ContactsStandIn's query maps back to this phone.
        Uri contact = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, grace);
        // Grants READ_CONTACTS to the app, so the picker runs without the permission denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class).setup().get();
        Menu menu = ((Toolbar) picker.findViewById(base.ViewIds.toolbar)).getMenu();
        // Two quick taps start two contact pick screens.
        menu.performIdentifierAction(base.ViewIds.pickContactsItem, 0);
        menu.performIdentifierAction(base.ViewIds.pickContactsItem, 0);
        ShadowActivity.IntentForResult second = shadowOf(picker).getNextStartedActivityForResult(); // the latest first
        ShadowActivity.IntentForResult first = shadowOf(picker).getNextStartedActivityForResult();
        // Cancelling the first screen leaves the picker open, and a third tap then starts another
        // pick.
        shadowOf(picker).callOnActivityResult(first.requestCode, Activity.RESULT_CANCELED, null);
        menu.performIdentifierAction(base.ViewIds.pickContactsItem, 0);
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // The second screen is cancelled after the third opened, and the picker must still stay
        // open.
        shadowOf(picker).callOnActivityResult(second.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Only the latest screen's OK result, carrying the contact URI, ends the pick.
        shadowOf(picker).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(contact));

        ArrayList<SearchableItem> numbers = pickedNumbers(picker);
        assertEquals(1, numbers.size());
        // The number comes back as stored, spaces included, with the display name as detail.
        assertEquals("+886 2 2345 6789", numbers.get(0).name);
        assertEquals("Grace", numbers.get(0).detail);
    }
}
