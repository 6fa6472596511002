/*
 * Drives CreateFaxJobActivity the way the fax list, other apps' shares and the screens it starts
 * use it, against a fresh FaxServiceStub and a newly created user per test. Helpers tap compose
 * rows by their FaxJobAdapter item type, answer the dialogs the screen shows, and run each
 * activity it starts for a result through runStarted, which feeds that activity's result back.
 * Tests then check both the screen and what was stored: FaxJob rows with their attachments and
 * recipients, attachment files on disk, and preferences. Waiting is done by await, which drains
 * the main looper between checks of a condition.
 */
package com.gartaza.faxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.gartaza.faxlib.activities.FaxJobDetailTest.pdfText;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.activities.OrderableListActivity;
import com.gartaza.faxlib.Api.Record;
import com.gartaza.faxlib.activities.ScheduleActivity;
import com.gartaza.faxlib.activities.ScreenSlideActivity;
import com.gartaza.faxlib.Api.UserService;
import com.raizlabs.android.dbflow.sql.language.Select;

import com.solomon.scannerlib.PdfActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.gartaza.faxlib.activities.FaxJobDetailTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import app.fax.ui.FaxJobAdapter;
import fax.app.ApiManager;
import fax.app.FileUtils;
import fax.app.JobStatus;
import fax.app.SessionManager;
import fax.app.StatusResolver;
import faxserver.FaxServiceStub;
import model.Account;
import model.Attachment;
import model.FaxJob;
import model.FaxJobTable;
import model.FaxRecipient;
import pdf.PdfService;

/**
 * Composing a fax on the compose screen as the fax list starts it, against the
 * stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeFaxTest {
    FaxServiceStub server;
    Account account;

    @Before
    public void startServerAndSignUp() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        // no full load of an earlier test: its cover page files are not in this test's folders
        java.lang.reflect.Field cached = fax.app.ApiManager.class.getDeclaredField("cachedData");
        cached.setAccessible(true);
        cached.set(fax.app.ApiManager.getInstance(), null);
        Application app = RuntimeEnvironment.getApplication();
        // what MyAppApplication does at start
        ConfigProcessor.create(new app.config.AppConfig(app)).setup();
        // Camera and storage permissions are granted to the application before any screen is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        UserService.createUser(activity, created::set);
        await(() -> created.get() != null);
        account = created.get().getData();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /**
     * Drains the looper before each check, so a condition met by a posted task is seen on the
     * first pass; gives up after 3000 passes with a 5 ms sleep each.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }

    /** The compose screen as the fax list's add button opens it, once its data has loaded. */
    static CreateFaxJobActivity compose(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; the screen counts as ready
        // once its creditTable has been set from the loaded data.
        final CreateFaxJobActivity screen = Robolectric.buildActivity(CreateFaxJobActivity.class, intent).setup().get();
        await(() -> screen.creditTable != null);
        return screen;
    }

    static Intent newFax() {
        return new Intent(RuntimeEnvironment.getApplication(), CreateFaxJobActivity.class);
    }

    @Test
    public void aNewFaxIsADraftWithTheCoverPageAndCreditsOfTheLoadedData() throws Exception {
        CreateFaxJobActivity screen = compose(newFax());

        FaxJob stored = new Select().from(FaxJob.class).where(FaxJobTable.ID.eq(screen.faxJob.id)).querySingle();
        assertEquals("Draft", stored.status);
        assertNotNull(screen.faxJob.coverPageId);
        assertEquals("3.00", screen.freeCreditsText.getText().toString());
        ListView list = screen.findViewById(core.ViewIds.recipientListId);
        // documents and recipients (none yet, with their add rows), CSV import, cover page (off), schedule
        assertEquals(8, list.getAdapter().getCount());
        // a new draft opens the add-document choice at once
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // Three sources: item 0 is the camera scan used by scanAPage, item 2 the file picker used
        // by the PDF tests.
        assertEquals(3, choice.getListView().getAdapter().getCount());
    }

    /** Position of the first compose row of this type. */
    static int row(CreateFaxJobActivity screen, FaxJobAdapter.ItemType type) {
        // Compares view types with the enum's ordinal, so it relies on the adapter returning
        // ItemType ordinals as view types; the first matching position wins.
        for (int i = 0; i < screen.jobAdapter.getCount(); i++) {
            if (screen.jobAdapter.getItemViewType(i) == type.ordinal()) {
                return i;
            }
        }
        throw new AssertionError("no row " + type);
    }

    static void tapRow(CreateFaxJobActivity screen, FaxJobAdapter.ItemType type) {
        ListView list = screen.findViewById(core.ViewIds.recipientListId);
        int position = row(screen, type);
        // No view is passed, so the item click handler gets only the position and id.
        list.performItemClick(null, position, position);
    }

    /** The row's view as the list draws it. */
    static View rowView(CreateFaxJobActivity screen, FaxJobAdapter.ItemType type) {
        ListView list = screen.findViewById(core.ViewIds.recipientListId);
        // Asks the adapter for a new view with nothing to reuse, so it reflects the current data
        // even if the list has not been laid out again.
        return screen.jobAdapter.getView(row(screen, type), null, list);
    }

    /** Runs the screen the host started for a result, and hands its result back to the host. */
    static Activity runStarted(Activity host) throws Exception {
        // Takes and removes the next intent started for a result; the activity class is loaded
        // from its component name.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        // The started screen must have set its result during setup; its code and result intent,
        // which may be null, reach the host as an activity result.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Camera in the add-document choice: the scanner's page becomes a document. */
    static void scanAPage(CreateFaxJobActivity screen) throws Exception {
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Relies on the add-document choice being the latest dialog, as it is right after a new
        // draft opens or after the add-document row is tapped.
        shadowOf(choice).clickOnItem(0);
        runStarted(screen);
    }

    /** A number typed into the add-recipient dialog and confirmed. */
    static void addRecipient(CreateFaxJobActivity screen, String name, String number) {
        // The add-recipient row opens a dialog with name and number fields.
        tapRow(screen, FaxJobAdapter.ItemType.ADD_RECIPIENT);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(app.fax.ViewIds.nameEdit)).setText(name);
        ((EditText) dialog.findViewById(app.fax.ViewIds.phoneNumberField)).setText(number);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Fails here, naming the number, if the dialog kept OK disabled for it.
        assertTrue("OK for " + number, ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScannedPageToTwoRecipientsWithACoverPageIsSentAndChargedAndShowsTheirFlags() throws Exception {
        final CreateFaxJobActivity screen = compose(newFax());
        scanAPage(screen);
        addRecipient(screen, "Taipei office", "+886 2 2345 6789");
        addRecipient(screen, "", "+1 212 555 0100");
        ((CompoundButton) rowView(screen, FaxJobAdapter.ItemType.COVER_PAGE).findViewById(R.id.checkBox)).setChecked(true);

        // The scanned page becomes the first attachment, titled from scannedDocumentTitle with
        // index 1.
        Attachment document = screen.faxJob.getAttachments().get(0);
        assertEquals(screen.getString(app.fax.ResourceIds.scannedDocumentTitle, 1), document.title);
        assertEquals(1, document.pageCount);
        assertEquals(2, screen.faxJob.getRecipients().size());
        // one page and the cover page at 0.5 and at 1 per page
        assertEquals("3.00", screen.totalCreditsText.getText().toString());

        // Back asks whether to send; its positive button sends the draft and the screen finishes
        // with RESULT_OK.
        screen.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Read back from the repository: the job has a service id, comes first in the list and is
        // queued, and the 2 pages at 0.5 and 2 at 1 used up all 3 free credits.
        FaxJob sent = FaxRepository.findById(screen.faxJob.id);
        assertNotNull(sent.jobId);
        assertEquals(FaxRepository.getAll().get(0).id, sent.id);
        assertEquals(JobStatus.Queueing, StatusResolver.resolve(sent));
        assertEquals(0, BigDecimal.ZERO.compareTo(new BigDecimal(SessionManager.getAccount().getFreeCredits())));
        // the sent job's details show each recipient's country flag
        int flags = 0;
        // Counts detail rows whose flag image has a drawable; rows without a flag view do not
        // count, so only the two recipients' rows should.
        for (View row : FaxJobDetailTest.rows(FaxJobDetailTest.open(sent).get())) {
            ImageView flag = row.findViewById(R.id.recipient_flag);
            flags += flag != null && flag.getDrawable() != null ? 1 : 0;
        }
        assertEquals(2, flags);
    }

    /** A PDF of pages blank pages, encrypted with password when it is not null. */
    static File pdf(String name, int pages, String password) throws Exception {
        // Written to the cache folder under the given name; the owner password is fixed as "owner"
        // and the given one is the user password needed to open the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            if (password != null) {
                document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            document.save(file);
        }
        return file;
    }

    static EditText textField(View view) {
        // Depth-first in child order; returns the first EditText found, or null when there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = textField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static FaxJob stored(String id) {
        // Reads the job straight from the database, so tests see what was saved rather than the
        // screen's object; null once the draft is deleted.
        return new Select().from(FaxJob.class).where(FaxJobTable.ID.eq(id)).querySingle();
    }

    @Test
    public void aStoredDraftReopensAndIsDeletedWithItsFilesOnDiscard() throws Exception {
        // A draft with one recipient, saved before the screen opens, as the fax list would have it
        // stored.
        final FaxJob draft = new FaxJob();
        draft.status = "Draft";
        FaxRecipient recipient = new FaxRecipient();
        recipient.faxNumber = "+886 2 2345 6789";
        recipient.setFaxJob(draft);
        draft.getRecipients().add(recipient);
        ApiManager.database.executeTransaction(draft::save);

        // Letter page size in the settings, which the scanner intent should carry as 216 by 279
        // millimetres.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_page_size", "letter").commit();
        // the fax list opens a draft row with its id
        CreateFaxJobActivity screen = compose(newFax().putExtra("draft_faxjobid", draft.id));
        assertEquals(draft.id, screen.faxJob.id);
        assertEquals("+886 2 2345 6789", screen.faxJob.getRecipients().get(0).faxNumber);
        // Item 0 of the add-document choice starts the camera scanner.
        tapRow(screen, FaxJobAdapter.ItemType.Add_DOCUMENT);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // the scanner takes the paper size of the settings, in millimetres
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(216, camera.getIntExtra("pageWidth", 0));
        assertEquals(279, camera.getIntExtra("pageHeight", 0));
        // Running the scanner adds its document, whose file then exists on disk.
        runStarted(screen);
        File document = FileUtils.getAttachmentFile(screen, screen.faxJob.getAttachments().get(0));
        assertTrue(document.exists());

        // The negative button of the back dialog discards: the screen finishes with
        // RESULT_CANCELED, the draft row is deleted and its attachment file removed.
        screen.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(stored(draft.id));
        assertFalse(document.exists());
    }

    @Test
    public void pickedPdfsArriveWithoutTheirPasswordAndOnlyOnce() throws Exception {
        CreateFaxJobActivity screen = compose(newFax());
        // Two blank pages locked with the user password "secret".
        File locked = pdf("locked.pdf", 2, "secret");
        // Item 2 starts the file picker; the picked file's URI is handed back as its result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(locked)));
        // the password is asked for on the main thread while the file waits
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && textField(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()) != null);
        // The latest alert dialog holding an EditText is the password prompt; the right password
        // lets the file be added.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        textField(ask.getWindow().getDecorView()).setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the document is listed on the main thread, with its title and page count
        await(() -> screen.faxJob.getAttachments().size() == 1);

        // The stored copy is titled with the file name, has 2 pages and is no longer password
        // protected.
        Attachment added = screen.faxJob.getAttachments().get(0);
        assertEquals("locked.pdf", added.title);
        assertEquals(2, added.pageCount);
        assertFalse(PdfService.getInstance().getEngine().isPasswordProtected(FileUtils.getAttachmentFile(screen, added).getPath()));

        // the same file again is refused
        File plain = pdf("plain.pdf", 1, null);
        // again.pdf is a byte copy of the stored, unlocked attachment, placed in the cache folder,
        // so only its name differs.
        File copy = new File(plain.getParent(), "again.pdf");
        Files.copy(FileUtils.getAttachmentFile(screen, added).toPath(), copy.toPath());
        tapRow(screen, FaxJobAdapter.ItemType.Add_DOCUMENT);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        // Waits for a dialog other than the password prompt to be shown, then checks that no
        // second attachment was added.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals(1, screen.faxJob.getAttachments().size());
    }

    @Test
    public void pdfsSharedTogetherAreListedOnlyWhereTheListIsTold() throws Exception {
        ArrayList<Uri> pdfs = new ArrayList<>();
        // A locked one-page PDF and an open four-page PDF, shared together as application/pdf.
        pdfs.add(Uri.fromFile(pdf("one.pdf", 1, "secret")));
        pdfs.add(Uri.fromFile(pdf("four.pdf", 4, null)));
        CreateFaxJobActivity screen = compose(newFax().setAction(Intent.ACTION_SEND_MULTIPLE)
                .setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pdfs));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && textField(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()) != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        textField(ask.getWindow().getDecorView()).setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the worker stores both documents while the main thread stands still
        File stored = new File(screen.getFilesDir(), "attachments");
        for (int i = 0; i < 3000 && (stored.list() == null || stored.list().length < 4); i++) {
            Thread.sleep(5);
        }
        Thread.sleep(100);
        ListView list = screen.findViewById(core.ViewIds.recipientListId);
        // The ListView's own count equals the adapter's while the main thread stands still and
        // again after it is drained, so the listed documents change only where the list is told.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        await(() -> screen.faxJob.getAttachments().size() == 2);
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // The order follows the shared list: one.pdf first, then four.pdf with its 4 pages.
        assertEquals("one.pdf", screen.faxJob.getAttachments().get(0).title);
        assertEquals(4, screen.faxJob.getAttachments().get(1).pageCount);
    }

    @Test
    public void anImageSharedFromAnotherAppBecomesADocument() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        // A white 200 by 280 PNG in the cache folder, shared to the compose screen with
        // ACTION_SEND as image/png.
        Bitmap bitmap = Bitmap.createBitmap(200, 280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = newFax().setAction(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        final CreateFaxJobActivity screen = compose(share);
        // the picture goes to the scanner's image editor, whose PDF is attached
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // Runs the image editor, whose one-page PDF becomes the draft's only document.
        runStarted(screen);
        assertEquals(1, screen.faxJob.getAttachments().size());
        assertEquals(1, screen.faxJob.getAttachments().get(0).pageCount);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses;
        // setAccessible lets a private field be read.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Picks an item of the popup menu that the row's button opens. */
    static void pickFromMenu(View button, int itemId) throws Exception {
        // Reads the popup from a field named menu on the button's click listener and performs the
        // item directly, without showing the popup.
        PopupMenu menu = (PopupMenu) field(shadowOf(button).getOnClickListener(), "menu");
        menu.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void documentsOpenInTheViewerAreReorderedAndDeleted() throws Exception {
        CreateFaxJobActivity screen = compose(newFax());
        scanAPage(screen);
        tapRow(screen, FaxJobAdapter.ItemType.Add_DOCUMENT);
        scanAPage(screen);
        Attachment first = screen.faxJob.getAttachments().get(0);
        Attachment second = screen.faxJob.getAttachments().get(1);

        // Tapping a document row starts PdfActivity as a viewer.
        tapRow(screen, FaxJobAdapter.ItemType.Document);
        Intent viewer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("isUseAsViewer", false));

        // Order: the second document is dragged to the top
        pickFromMenu(rowView(screen, FaxJobAdapter.ItemType.Document).findViewById(R.id.moreButton), core.ViewIds.menuOrder);
        // The order screen is built from the started intent; the drag-ended callback reorders the
        // documents while it is open, so a canceled result is enough afterwards.
        ShadowActivity.IntentForResult order = shadowOf(screen).getNextStartedActivityForResult();
        OrderableListActivity reorder = Robolectric.buildActivity(OrderableListActivity.class, order.intent).setup().get();
        DragListView list = reorder.findViewById(R.id.dragListView);
        // Moves the adapter item, then calls the private drag listener by hand as a finished drag
        // from position 1 to 0 would.
        list.getAdapter().changeItemPosition(1, 0);
        ((DragListView.DragListListener) field(list, "mDragListListener")).onItemDragEnded(1, 0);
        shadowOf(screen).receiveResult(order.intent, Activity.RESULT_CANCELED, null);
        assertEquals(second.id, screen.faxJob.getAttachments().get(0).id);
        assertEquals(first.id, screen.faxJob.getAttachments().get(1).id);

        // Delete on the first row removes the second scan, now first: one attachment remains in
        // memory and in the database, and the removed one's file is gone.
        pickFromMenu(rowView(screen, FaxJobAdapter.ItemType.Document).findViewById(R.id.moreButton), core.ViewIds.menuDelete);
        assertEquals(1, screen.faxJob.getAttachments().size());
        assertEquals(1, stored(screen.faxJob.id).getAttachments().size());
        assertFalse(FileUtils.getAttachmentFile(screen, second).exists());

        // in the order list a row swiped to the left is deleted
        pickFromMenu(rowView(screen, FaxJobAdapter.ItemType.Document).findViewById(R.id.moreButton), core.ViewIds.menuOrder);
        // The order screen opened again shows the remaining document as its first row, which
        // swipeLeft removes.
        reorder = Robolectric.buildActivity(OrderableListActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        swipeLeft(((DragListView) reorder.findViewById(R.id.dragListView)).getRecyclerView());
        assertEquals(0, stored(screen.faxJob.id).getAttachments().size());
    }

    /** Swipes the list's first row to the left, as a finger does. */
    static void swipeLeft(ViewGroup list) {
        // Starts at 90% of the row's width, mid-height, moves left 8% of the width every 20 ms for
        // ten steps, and lifts 80% to the left of the start; the looper runs 20 ms per step and 2
        // s at the end so the swipe completes.
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x - row.getWidth() * 0.08f * step, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void scanAgainOnACameraScanOpensTheScannerAndReplacesItsPages() throws Exception {
        CreateFaxJobActivity screen = compose(newFax());
        scanAPage(screen);
        // The attachment's hash follows the scan's content, so a changed stored hash shows the
        // pages were replaced.
        String scanned = screen.faxJob.getAttachments().get(0).hash;
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("pref_page_size", "letter").commit();

        pickFromMenu(rowView(screen, FaxJobAdapter.ItemType.Document).findViewById(R.id.moreButton), core.ViewIds.menuScan);
        // Scan again starts PdfActivity; running it replaces the document's pages, and the test
        // waits for the stored hash to change.
        assertEquals(PdfActivity.class.getName(), runStarted(screen).getClass().getName());
        await(() -> !scanned.equals(stored(screen.faxJob.id).getAttachments().get(0).hash));
    }

    @Test
    public void aRecipientsCountryIsChosenAndRecipientsAreEditedAndRemoved() throws Exception {
        CreateFaxJobActivity screen = compose(newFax());
        tapRow(screen, FaxJobAdapter.ItemType.ADD_RECIPIENT);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Tapping the flag opens the country list in select_country mode with the countries as
        // parcelables; Japan is picked by its code and returned as data.
        dialog.findViewById(app.fax.ViewIds.flagImage).performClick();
        ShadowActivity.IntentForResult countries = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("select_country", countries.intent.getStringExtra("mode"));
        Country japan = null;
        for (Parcelable item : countries.intent.getParcelableArrayListExtra("my_country_list")) {
            if ("JP".equals(((Country) item).countryCode)) {
                japan = (Country) item;
            }
        }
        shadowOf(screen).receiveResult(countries.intent, Activity.RESULT_OK, new Intent().putExtra("data", japan));
        // Choosing Japan sets the dialog's prefix to +81 and saves JP as the preferred country.
        assertEquals("+81", ((TextView) dialog.findViewById(app.fax.ViewIds.prefixText)).getText().toString());
        assertEquals("JP", PreferenceManager.getDefaultSharedPreferences(screen).getString("pref_country_code", ""));
        ((EditText) dialog.findViewById(app.fax.ViewIds.phoneNumberField)).setText("+81 3 1234 5678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FaxRecipient tokyo = screen.faxJob.getRecipients().get(0);

        // a tap on the number opens the dialog with the recipient; OK changes it in place
        rowView(screen, FaxJobAdapter.ItemType.RECIPIENT).findViewById(R.id.numberView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) edit.findViewById(app.fax.ViewIds.nameEdit)).setText("Osaka office");
        ((EditText) edit.findViewById(app.fax.ViewIds.phoneNumberField)).setText("+81 6 1234 5678");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A single recipient row remains with Tokyo's id, so OK edited it in place; the number is
        // saved in the formatted form +81 6-1234-5678.
        FaxRecipient osaka = new Select().from(FaxRecipient.class).querySingle();
        assertEquals(tokyo.id, osaka.id);
        assertEquals("Osaka office", osaka.name);
        assertEquals("+81 6-1234-5678", osaka.faxNumber);

        // Remove in the contact button's menu drops the recipient from the draft and from the
        // database.
        pickFromMenu(rowView(screen, FaxJobAdapter.ItemType.RECIPIENT).findViewById(R.id.contactButton), core.ViewIds.menuRemove);
        assertTrue(screen.faxJob.getRecipients().isEmpty());
        assertTrue(new Select().from(FaxRecipient.class).queryList().isEmpty());
    }

    @Test
    public void theCoverPageIsSwitchedOnChosenFilledAndTheSendScheduled() throws Exception {
        CreateFaxJobActivity screen = compose(newFax());
        addRecipient(screen, "Taipei office", "+886 2 2345 6789");
        // the add button's options turn the cover page on
        screen.findViewById(core.ViewIds.addFabId).performClick();
        // Option 0 of the add button's choices switches the cover page on, which clears
        // attachmentOnly on the stored job.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertFalse(stored(screen.faxJob.id).attachmentOnly);

        // The cover page detail row's subject and message are filled in before a template is
        // chosen.
        View cover = rowView(screen, FaxJobAdapter.ItemType.COVER_PAGE_DETAIL);
        ((EditText) cover.findViewById(R.id.subjectInput)).setText("Offer");
        ((EditText) cover.findViewById(R.id.messageInput)).setText("See the attached.");
        cover.findViewById(R.id.coverImage).performClick();
        // The template chooser gets the current cover page id, standard-en on a new draft.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("standard-en", chooser.intent.getStringExtra("cover_page_id"));
        ScreenSlideActivity slide = Robolectric.buildActivity(ScreenSlideActivity.class, chooser.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each slide fragment carries its Record under the record argument; the thumbnail of
        // memo-en is clicked to choose it.
        for (Fragment page : slide.getSupportFragmentManager().getFragments()) {
            if ("memo-en".equals(((Record) page.getArguments().getSerializable("record")).id)) {
                page.getView().findViewById(R.id.recordThumbnail).performClick();
            }
        }
        // Back returns the chosen template as the slide's result, which is then delivered to the
        // compose screen.
        slide.onBackPressed();
        shadowOf(screen).receiveResult(chooser.intent, shadowOf(slide).getResultCode(), shadowOf(slide).getResultIntent());
        assertEquals("memo-en", stored(screen.faxJob.id).coverPageId);
        // the preview fills the chosen template and shows it as a PDF
        rowView(screen, FaxJobAdapter.ItemType.COVER_PAGE_DETAIL).findViewById(R.id.previewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is started without a result; its pdf extra names a file starting with
        // CoverPage, whose text must hold the subject, message and recipient name.
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertTrue(new File(preview.getStringExtra("pdf")).getName().startsWith("CoverPage"));
        String text = pdfText(preview);
        assertTrue(text, text.contains("Offer") && text.contains("See the attached.") && text.contains("Taipei office"));

        // The schedule row opens ScheduleActivity; switching it on and backing out returns a date
        // later than the moment taken in opened.
        rowView(screen, FaxJobAdapter.ItemType.ScheduledOn).performClick();
        ShadowActivity.IntentForResult when = shadowOf(screen).getNextStartedActivityForResult();
        java.util.Date opened = new java.util.Date(); // the picker's first time is the next minute, to the minute
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, when.intent).setup().get();
        ((CompoundButton) schedule.findViewById(app.fax.ViewIds.scheduleSwitch)).setChecked(true);
        schedule.onBackPressed();
        shadowOf(screen).receiveResult(when.intent, shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());
        assertTrue(screen.faxJob.scheduleEnabled);
        assertTrue(screen.faxJob.scheduleDate.after(opened));
        // The row shows the schedule date as DateFormatter formats it.
        assertEquals(fax.app.DateFormatter.format(screen, screen.faxJob.scheduleDate),
                ((TextView) rowView(screen, FaxJobAdapter.ItemType.ScheduledOn).findViewById(R.id.valueView)).getText().toString());
    }

    @Test
    public void aCoverPageForANumberHandedOnWithoutANameIsAddressedToTheNumber() throws Exception {
        Intent intent = newFax();
        // A number passed in EXTRA_ARRAY_FAX_NUMBERS with a null name becomes the draft's
        // recipient.
        intent.putParcelableArrayListExtra("EXTRA_ARRAY_FAX_NUMBERS", new java.util.ArrayList<>(java.util.Collections.singletonList(
                new app.fax.ui.SearchableItem("+886 2 2345 6789", null))));
        CreateFaxJobActivity screen = compose(intent);
        screen.findViewById(core.ViewIds.addFabId).performClick();
        // Turns the cover page on and previews it; with no name, the text must contain the number
        // in the form PhoneNormalizer gives it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        rowView(screen, FaxJobAdapter.ItemType.COVER_PAGE_DETAIL).findViewById(R.id.previewButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = pdfText(shadowOf(screen).getNextStartedActivity());
        assertTrue(text, text.contains(fax.app.PhoneNormalizer.normalize("+886 2 2345 6789")));
    }
}
