/*
 * Exercises the fax list tab of MainActivity against FaxServiceStub. Setup starts the service,
 * clears ApiManager's cached load and creates a user; each test then stores drafts or submitted
 * jobs before opening the list. openList waits until the fragment exists, its first reload has
 * ended and no progress dialog shows, so tests read rows only after that. Jobs submitted through
 * sent stay queued on the service until advanceClock moves its time, which lets a test choose when
 * a job finishes. Helpers find rows, the toolbar menu and private list-view state, and every wait
 * idles the main looper so posted results arrive.
 */
package app.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.CreateFaxJobActivity;
import com.gartaza.faxlib.FaxRepository;
import com.gartaza.faxlib.InAppActivity;
import com.gartaza.faxlib.MainActivity;
import com.gartaza.faxlib.activities.ActivityMessages;
import com.gartaza.faxlib.activities.AnnouncementActivity;
import com.gartaza.faxlib.activities.FaxJobDetailActivity;
import com.gartaza.faxlib.googledrivebackup.SignInActivity;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import fax.app.ApiManager;
import fax.app.FileUtils;
import fax.app.SessionManager;
import faxserver.FaxServiceStub;
import model.Account;
import model.Attachment;
import model.FaxJob;
import model.FaxRecipient;

/**
 * The fax list tab, opened in MainActivity against the stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class FaxListTest {
    /**
     * A minimal PDF whose page tree counts two pages. ISO-8859-1 maps each character to one byte,
     * so the bytes are written exactly as typed.
     */
    static final byte[] TWO_PAGE_PDF = ("%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n"
            + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n3 0 obj << /Type /Page /Parent 1 0 R >> endobj\n%%EOF")
            .getBytes(StandardCharsets.ISO_8859_1);

    FaxServiceStub server;
    Activity activity;

    @Before
    public void startServerAndCreateTheUser() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        // no full load of an earlier test
        java.lang.reflect.Field cached = ApiManager.class.getDeclaredField("cachedData");
        cached.setAccessible(true);
        cached.set(ApiManager.getInstance(), null);
        // A bare activity is enough as the context for creating the user and for writing
        // attachment files.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        UserService.createUser(activity, created::set);
        waitFor(() -> created.get() != null);
    }

    @After
    public void stopServer() throws InterruptedException {
        // background work of this test ends in this test
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /** Runs the main looper (and lets the background work go on) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds with 10 ms sleeps, roughly ten seconds. The condition is checked right
        // after each idle, so the wait returns as soon as posted work has made it true.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the main screen and waits until the list's first reload has ended. */
    MainActivity openList() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // list returns null until the fragment is added, so this first wait has to come before
        // reading the fragment's fields.
        waitFor(() -> list(main) != null);
        FaxListFragment list = list(main);
        // lastRefreshDate and the cached data together mark a finished reload; the spinner check
        // also waits for the progress dialog to close.
        waitFor(() -> list.lastRefreshDate != null && ApiManager.getInstance().getCachedData() != null
                && !spinnerShowing());
        return main;
    }

    static boolean spinnerShowing() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any showing dialog that is not an AlertDialog counts as the progress spinner, so
            // error alerts do not keep the wait going.
            if (dialog.isShowing() && !(dialog instanceof AlertDialog)) {
                return true;
            }
        }
        return false;
    }

    static FaxListFragment list(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FaxListFragment) {
                return (FaxListFragment) fragment;
            }
        }
        return null;
    }

    /** The options menu, as the main screen's toolbar holds it. */
    static Menu menu(MainActivity main) {
        return toolbar(main.getWindow().getDecorView()).getMenu();
    }

    static androidx.appcompat.widget.Toolbar toolbar(View view) {
        // Searches the view tree depth-first and returns the first Toolbar found. A null result
        // means there is none, and menu would then throw.
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            return (androidx.appcompat.widget.Toolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.appcompat.widget.Toolbar toolbar = toolbar(((android.view.ViewGroup) view).getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }

    FaxJob draft(String number) {
        final FaxJob job = new FaxJob();
        job.status = "Draft";
        job.createdDate = new java.util.Date();
        job.getRecipients().add(recipient(job, "", number));
        // The draft is saved in a database transaction without being submitted, so the service
        // never hears of it.
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                job.save(wrapper);
            }
        });
        return job;
    }

    /** A two-page job sent to the service: queued there until its clock moves on. */
    FaxJob sent(String name, String number) throws Exception {
        FaxJob job = new FaxJob();
        job.status = "Draft";
        job.attachmentOnly = true;
        job.createdDate = new java.util.Date();
        Attachment attachment = new Attachment();
        attachment.title = "offer.pdf";
        attachment.pageCount = 2;
        attachment.setFaxJob(job);
        job.getAttachments().add(attachment);
        // The PDF is written to the path FileUtils gives this attachment, after its parent folders
        // are made, so the submit finds the file there.
        File pdf = FileUtils.getAttachmentFile(activity, attachment);
        pdf.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(pdf)) {
            out.write(TWO_PAGE_PDF);
        }
        job.getRecipients().add(recipient(job, name, number));
        FaxRepository.submitFaxJob(activity, job, new ArrayList<>());
        // Re-reading from the repository returns the job with what the submit stored, such as the
        // jobId that later tests use.
        return FaxRepository.findById(job.id);
    }

    static FaxRecipient recipient(FaxJob job, String name, String number) {
        FaxRecipient recipient = new FaxRecipient();
        recipient.name = name;
        recipient.faxNumber = number;
        recipient.setFaxJob(job);
        return recipient;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static View row(ListView listView, int position) {
        // Builds a fresh row from getView with no convertView; rows whose text the adapter fills
        // later need a waitFor around the reading.
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void anEmptyListSaysSoAndMissingSettingsShowTheHintInsteadOfTheAddButton() throws Exception {
        MainActivity main = openList();
        assertEquals(main.getString(R.string.empty_fax_list), text(main, ViewIds.empty_view));
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.empty_view).getVisibility());
        // With the default settings the hint is hidden and the add button is shown.
        assertEquals(View.GONE, main.findViewById(ViewIds.hint_text).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.add_button).getVisibility());

        // faxes with a cover page need a chosen cover page
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_fax_attachment_only", false).commit();
        MainActivity again = openList();
        assertEquals(View.VISIBLE, again.findViewById(ViewIds.hint_text).getVisibility());
        assertEquals(View.GONE, again.findViewById(ViewIds.add_button).getVisibility());
    }

    @Test
    public void withoutAnAccountTheReadOnlyListStillOpensAndTellsTheLoadFailed() throws Exception {
        // Deleting the stored account makes the load fail; read-only mode still opens the list,
        // showing an alert and the empty view.
        SessionManager.getAccount().delete();
        Intent readOnly = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        readOnly.putExtra(MainActivity.ARG_READONLY, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, readOnly).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.empty_view).getVisibility());
    }

    @Test
    public void storedJobsShowTheirRecipientsPagesDateAndStatus() throws Exception {
        FaxJob sent = sent("Office", "+886 2 2345 6789");
        draft("+1 212 555 0100");
        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);
        assertEquals(2, listView.getAdapter().getCount());

        // newest first: the draft
        View draftRow = row(listView, 0);
        // The summary is waited for rather than read at once. A recipient's name is shown when
        // set, and the draft, whose name is empty, shows its number.
        waitFor(() -> text(draftRow, R.id.summary_view).equals("+1 212 555 0100"));
        assertEquals(main.getString(R.string.draftLabel), text(draftRow, R.id.status_view));
        View sentRow = row(listView, 1);
        waitFor(() -> text(sentRow, R.id.summary_view).equals("Office"));
        // The page count of 2 comes from the attachment's pageCount, formatted through
        // pagesFormat.
        assertEquals(main.getResources().getString(R.string.pagesFormat, 2), text(sentRow, R.id.pages_view));
        assertEquals(fax.app.DateFormatter.format(main, sent.createdDate), text(sentRow, R.id.date_view));
    }

    @Test
    public void aNewDraftIsDatedAndListedFirst() throws Exception {
        sent("Office", "+886 2 2345 6789");
        // the add button's compose screen stores the new draft at once
        Robolectric.buildActivity(CreateFaxJobActivity.class, new Intent(activity, CreateFaxJobActivity.class)).setup();
        MainActivity main = openList();
        View top = row(main.findViewById(ViewIds.list_view), 0);
        assertEquals(main.getString(R.string.draftLabel), text(top, R.id.status_view));
        assertFalse(text(top, R.id.date_view).isEmpty());
    }

    @Test
    public void aFinishedJobThatNoLineTookIsCompletedNotSent() throws Exception {
        // With the line busy, moving the service clock 60000 ms finishes the job without any page
        // going through, which the list labels completed rather than sent.
        server.setLineState("+1 212 555 0100", "BUSY");
        sent("", "+1 212 555 0100");
        server.advanceClock(60000);
        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);
        waitFor(() -> text(row(listView, 0), R.id.status_view).equals(main.getString(R.string.completedLabel)));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openingTheListSyncsUnfinishedJobsWithTheService() throws Exception {
        FaxJob sent = sent("", "+886 2 2345 6789");
        // Right after submitting, the job is not completed; completed may still be null, hence the
        // comparison with Boolean.TRUE.
        assertFalse(Boolean.TRUE.equals(sent.completed));
        // drafts are not asked for
        draft("+1 212 555 0100");
        server.advanceClock(60000);

        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);
        // The submitted job is older than the draft, so it is row 1. Reaching the sent label shows
        // that the reload asked the service and applied the answer.
        waitFor(() -> text(row(listView, 1), R.id.status_view).equals(main.getString(R.string.sentLabel)));
        // The stored job is marked completed too, so the sync writes back to the database and not
        // only to the row.
        assertTrue(FaxRepository.findById(sent.id).completed);
    }

    @Test
    public void aFailedReloadOffersRetry() throws Exception {
        // Stopping the service before the activity starts makes the first reload fail.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the retry, and the spinner must already be gone when the alert
        // shows.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(spinnerShowing());
    }

    @Test
    public void searchFiltersByRecipientAndHidesTheAddButtonWhileOpen() throws Exception {
        sent("Office", "+886 2 2345 6789");
        draft("+1 212 555 0100");
        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);
        MenuItem search = menu(main).findItem(ViewIds.search);
        search.expandActionView();
        // One second of looper time lets the expanded search take effect before the visibility
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(ViewIds.add_button).getVisibility());
        assertEquals(main.getString(R.string.no_search_result), text(main, ViewIds.empty_view));

        ((SearchView) search.getActionView()).setQuery("offi", false);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        ((SearchView) search.getActionView()).setQuery("zzz", false);
        waitFor(() -> listView.getAdapter().getCount() == 0);

        search.collapseActionView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Collapsing clears the filter, so both jobs come back along with the add button.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.add_button).getVisibility());
    }

    @Test
    public void selectedJobsAreDeletedAndUnfinishedOnesOnlyAfterConfirming() throws Exception {
        FaxJob unfinished = sent("Office", "+886 2 2345 6789");
        FaxJob draft = draft("+1 212 555 0100");
        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);

        // Row 0 is the draft and row 1 the unfinished submitted job. Checking them brings up the
        // confirmation, and accepting it keeps both selected, as the title's count of 2 shows.
        listView.setItemChecked(0, true);
        listView.setItemChecked(1, true);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list's action mode and its callback are private fields of AbsListView. They are read
        // by reflection so the test can press the delete item as the menu would.
        android.view.ActionMode mode = (android.view.ActionMode) field(android.widget.AbsListView.class, listView, "mChoiceActionMode");
        assertEquals(main.getResources().getString(R.string.selected_count, 2), mode.getTitle());
        Object callback = field(android.widget.AbsListView.class, listView, "mMultiChoiceModeCallback");
        ((android.view.ActionMode.Callback) callback).onActionItemClicked(mode, mode.getMenu().findItem(ViewIds.delete_selected_faxjob));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the draft and the unfinished job are gone from the repository and from the list.
        assertNull(FaxRepository.findById(draft.id));
        assertNull(FaxRepository.findById(unfinished.id));
        assertEquals(0, listView.getAdapter().getCount());
    }

    @Test
    public void aSelectedJobStaysSelectedWhenASearchMovesIt() throws Exception {
        FaxJob first = draft("+1 212 555 0100");
        FaxJob second = draft("+44 20 7946 0958");
        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);
        MenuItem search = menu(main).findItem(ViewIds.search);
        search.expandActionView();
        // While search is open, the older draft is row 1, since rows are newest first.
        assertEquals(first.id, ((FaxJob) listView.getAdapter().getItem(1)).id);

        listView.setItemChecked(1, true);
        ((SearchView) search.getActionView()).setQuery("212", false);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        android.view.ActionMode mode = (android.view.ActionMode) field(android.widget.AbsListView.class, listView, "mChoiceActionMode");
        Object callback = field(android.widget.AbsListView.class, listView, "mMultiChoiceModeCallback");
        ((android.view.ActionMode.Callback) callback).onActionItemClicked(mode, mode.getMenu().findItem(ViewIds.delete_selected_faxjob));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FaxRepository.findById(first.id));
        assertNotNull(FaxRepository.findById(second.id));
    }

    static Object field(Class<?> type, Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared on the given class itself, so callers name
        // AbsListView, not ListView.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void draftsOpenInComposeAndOtherJobsInTheirDetails() throws Exception {
        FaxJob sent = sent("Office", "+886 2 2345 6789");
        FaxJob draft = draft("+1 212 555 0100");
        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);

        listView.performItemClick(row(listView, 0), 0, 0);
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateFaxJobActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(draft.id, compose.getStringExtra("draft_faxjobid"));

        listView.performItemClick(row(listView, 1), 1, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(FaxJobDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(sent.id, details.getStringExtra("faxJobId"));
        // The lookup's default of true means the extra must be present and set to false for this
        // to pass.
        assertFalse(details.getBooleanExtra("settingErrors", true));

        // the details deleted the job: back in the list it is gone
        FaxRepository.delete(sent);
        // The job is deleted in the repository, then RESULT_OK is delivered to the list, which
        // ends up holding the one job left.
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, null);
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void theCreditHeaderShowsThePaidCreditsAndOpensTheShop() throws Exception {
        MainActivity main = openList();
        // The paid figure is the account's credits passed through CurrencyFormatter, matching what
        // the header shows.
        assertEquals(util.CurrencyFormatter.format(new java.math.BigDecimal(SessionManager.getAccount().getCredits())),
                text(main, ViewIds.paid_text));
        // the fax886 edition shows no free credits and no free label; the paid figure keeps its label
        assertEquals(View.GONE, main.findViewById(ViewIds.free_text).getVisibility());
        android.view.ViewGroup header = main.findViewById(ViewIds.quota_layout);
        String labels = "";
        for (int i = 0; i < header.getChildCount(); i++) {
            View child = header.getChildAt(i);
            // Only visible text views are joined, each followed by "|", so hidden labels drop out
            // of the comparison.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) labels += ((TextView) child).getText() + "|";
        }
        assertEquals(main.getString(R.string.credits) + "|" + text(main, ViewIds.paid_text) + "|", labels);

        // Clicking the whole header, not a single label, opens the store.
        main.findViewById(ViewIds.quota_layout).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), shop.getComponent().getClassName());
    }

    @Test
    public void sentAndUpdatedJobsAppearWhileTheListIsOpen() throws Exception {
        draft("+1 212 555 0100");
        MainActivity main = openList();
        ListView listView = main.findViewById(ViewIds.list_view);

        FaxJob sent = sent("Office", "+886 2 2345 6789");
        // Idling once is enough for the newly submitted job to appear, at the top as the newest.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(sent.id, ((FaxJob) listView.getAdapter().getItem(0)).id);

        server.advanceClock(60000);
        FaxJob done = FaxRepository.findById(sent.id);
        // After the clock move, the service is queried directly for the job's status, and the
        // answer is applied through FaxJobUpdater and saved.
        fax.app.FaxJobUpdater.applyStatus(done, ApiClient.queryFaxJobs(main, query(sent)).blockingFirst().jobs.get(sent.jobId));
        done.save();
        Intent updated = new Intent("com.gartaza.extrafax.update_faxjob");
        // The broadcast carries the service's jobIds, not local ids, and the list then picks up
        // the saved status.
        updated.putStringArrayListExtra("ids", new ArrayList<>(java.util.Collections.singletonList(sent.jobId)));
        LocalBroadcastManager.getInstance(main).sendBroadcast(updated);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((FaxJob) listView.getAdapter().getItem(0)).completed);
    }

    com.gartaza.faxlib.Api.JobQueryRequest query(FaxJob job) {
        com.gartaza.faxlib.Api.JobQueryRequest query = new com.gartaza.faxlib.Api.JobQueryRequest();
        query.userId = SessionManager.getAccount().getUserId();
        query.jobIds.add(job.jobId);
        return query;
    }

    @Test
    public void unreadMessagesShowTheMessagesItemWhichOpensThem() throws Exception {
        MainActivity main = openList();
        MenuItem messages = menu(main).findItem(ViewIds.credit);
        // The item starts hidden, hence the wait on its visibility before clicking it.
        waitFor(messages::isVisible);
        shadowOf(main).clickMenuItem(ViewIds.credit);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMessages.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void anImportantNoticeOpensByItselfOnceAndFromTheMenu() throws Exception {
        server.setNotice("<h1>Maintenance tonight</h1>");
        MainActivity main = openList();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each round moves the clock 100 ms, so a notice that starts after a delay is still
            // caught.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        Intent notice = started[0];
        assertEquals(AnnouncementActivity.class.getName(), notice.getComponent().getClassName());
        // The notice page comes from the service, so its url starts with the service's url.
        assertTrue(notice.getStringExtra("url").startsWith(server.url()));

        AnnouncementActivity page = Robolectric.buildActivity(AnnouncementActivity.class, notice).setup().get();
        android.webkit.WebView webView = page.findViewById(ViewIds.webView);
        // Building the announcement from the same intent checks that its WebView loads exactly
        // that url.
        assertEquals(notice.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());

        // once per notice: the next opening does not show it again, the menu item does
        MainActivity again = openList();
        // Six hundred ms of looper time pass with no activity started, because this notice has
        // already been shown once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(again).getNextStartedActivity());
        shadowOf(again).clickMenuItem(ViewIds.submenu_id);
        assertEquals(notice.getStringExtra("url"), shadowOf(again).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theSignInItemStartsTheSignInScreenAndShowsTheSignedInPhoto() throws Exception {
        MainActivity main = openList();
        menu(main).performIdentifierAction(ViewIds.sync_login, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        // Both extras are read with false as the default, so they must have been set to true.
        assertTrue(intent.getBooleanExtra("login_mode", false));
        assertTrue(intent.getBooleanExtra("auto_close_after_login", false));

        // a photo the stub service serves (a cover page's thumbnail)
        String photo = server.url() + "/coverpages/" + ApiManager.getInstance().getCachedData().getAccount().records.get(0).id + "/thumbnail";
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_photo_url", photo).commit();
        // the system creates the manifest's providers: Picasso's keeps the context Picasso.get() uses
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, main.getPackageName() + ".com.squareup.picasso");
        // After this login broadcast, the list loads the photo named in pref_photo_url into the
        // sign-in item's icon.
        Intent signedIn = new Intent("com.gartaza.extrafax.refresh_login");
        signedIn.putExtra("login", new com.gartaza.faxlib.Api.LoginInfo());
        LocalBroadcastManager.getInstance(main).sendBroadcast(signedIn);
        // the target is only held by the list
        System.gc();
        // Up to 100 rounds of 100 ms looper time plus 10 ms sleeps, checked before each round,
        // until the icon is a BitmapDrawable.
        for (int i = 0; i < 100 && !(menu(main).findItem(ViewIds.sync_login).getIcon() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            // Picasso's dispatcher batches its results on the clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(menu(main).findItem(ViewIds.sync_login).getIcon() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void theRateUsPromptComesOnTheFifthTime() throws Exception {
        MainActivity main = openList();
        // The check before each of the four broadcasts proves no prompt appeared earlier; after
        // the fourth one the prompt is showing.
        for (int i = 0; i < 4; i++) {
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.gartaza.extrafax.rate_us"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
    }
}
