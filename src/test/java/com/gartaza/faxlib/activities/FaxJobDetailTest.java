/*
 * Drives the fax job detail screen under Robolectric against a local FaxServiceStub. Each test
 * starts the stub, points ApiClient at its URL through a system property and creates a user, then
 * builds a job with sent() and opens the details with open(), the way the list does. The helpers
 * rows, text, collect and rowWith flatten the detail list into visible text, so that assertions
 * and clicks can find rows by their labels. Every wait goes through waitFor, which idles the main
 * looper between polls, because results arrive later and are delivered through it. The stub URL
 * and the user must exist before any job is built.
 */
package com.gartaza.faxlib.activities;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.Record;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.CreateFaxJobActivity;
import com.gartaza.faxlib.FaxRepository;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.solomon.scannerlib.PdfActivity;
import com.tom_roush.pdfbox.io.IOUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.fax.LoadResult;
import app.fax.ui.SearchableItem;
import app.model.FavoriteItem;
import fax.app.ApiManager;
import fax.app.FileUtils;
import faxserver.FaxServiceStub;
import io.reactivex.observers.TestObserver;
import model.Account;
import model.Attachment;
import model.FaxJob;
import model.FaxRecipient;
import models.FavouriteEntry;

/**
 * A fax job's details, opened the way the fax list opens them, against the stub
 * fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class FaxJobDetailTest {
    /**
     * A minimal PDF body: a page tree with /Count 2 and two page objects pointing back to it,
     * matching the pageCount of 2 that sent() gives the attachment. ISO-8859-1 turns each
     * character into exactly one byte.
     */
    static final byte[] TWO_PAGE_PDF = ("%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n"
            + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n3 0 obj << /Type /Page /Parent 1 0 R >> endobj\n%%EOF")
            .getBytes(StandardCharsets.ISO_8859_1);

    FaxServiceStub server;
    Activity activity;

    @Before
    public void startServerAndCreateTheUser() throws Exception {
        server = new FaxServiceStub().start();
        // Points ApiClient at this stub before the first API call of the test. @After clears the
        // property again.
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        // A bare Activity that serves only as the Context for createUser, the attachment file path
        // and the calls in sent() and loadData().
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        // The reference stays null until the callback runs, so setup blocks until createUser
        // answers. Any non-null response ends the wait, including a failed one.
        UserService.createUser(activity, created::set);
        waitFor(() -> created.get() != null);
    }

    @After
    public void stopServer() throws InterruptedException {
        // background work of this test ends in this test
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of idling with 10 ms sleeps, about 300 ms in all, let work posted by
            // the test's last calls run before the stub goes away.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, roughly ten seconds. The main looper is idled
     * before each check so that callbacks posted to it can change the condition. Returns at the
     * first true check; otherwise the test fails with an AssertionError.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A two-page job sent to the service; finished (one line busy) unless kept queued. */
    FaxJob sent(boolean finished, boolean withCover) throws Exception {
        FaxJob job = new FaxJob();
        // Starts as a draft. submitFaxJob does the sending, and the caller gets the job back from
        // the repository afterwards.
        job.status = "Draft";
        job.createdDate = new java.util.Date();
        // The inverse of withCover, so a job with a cover page sends the cover together with the
        // attachment.
        job.attachmentOnly = !withCover;
        job.subject = "Offer";
        job.from = "Sales";
        job.remarks = "See attached";
        Attachment attachment = new Attachment();
        attachment.title = "offer.pdf";
        attachment.pageCount = 2;
        attachment.setFaxJob(job);
        job.getAttachments().add(attachment);
        // The two-page PDF is written to the path FileUtils gives this attachment. The parent
        // directory is created first, because FileOutputStream fails when it is missing.
        File pdf = FileUtils.getAttachmentFile(activity, attachment);
        pdf.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(pdf)) {
            out.write(TWO_PAGE_PDF);
        }
        job.getRecipients().add(recipient(job, "Office", "+886 2 2345 6789"));
        if (!withCover) {
            // the cover page's third page would cost more than the free credits
            job.getRecipients().add(recipient(job, "", "+1 212 555 0100"));
            // The stub reports this line as BUSY, which is the failure the report, resend and
            // recipient tests look for.
            server.setLineState("+1 212 555 0100", "BUSY");
        }
        List<Record> coverPages = new ArrayList<>();
        // With a cover page, the templates are the account records from loadData and the first one
        // becomes the job's cover. Without one, the list stays empty.
        if (withCover) {
            coverPages = loadData().getAccount().records;
            job.coverPageId = coverPages.get(0).id;
        }
        FaxRepository.submitFaxJob(activity, job, coverPages);
        if (finished) {
            // Moves the stub's clock a minute ahead, then queries the job by its service jobId and
            // applies the returned status to the stored copy before saving it. When finished is
            // false this is skipped, and the job stays as submitted; the cancel test needs it that
            // way.
            server.advanceClock(60000);
            // job.id is the local key used by FaxRepository, while stored.jobId is the service's
            // id that the query and the response lookup use.
            FaxJob stored = FaxRepository.findById(job.id);
            fax.app.FaxJobUpdater.applyStatus(stored, ApiClient.queryFaxJobs(activity, query(stored)).blockingFirst().jobs.get(stored.jobId));
            stored.save();
        }
        // Rereads the job so that the caller sees the stored state, including the status applied
        // above.
        return FaxRepository.findById(job.id);
    }

    LoadResult loadData() throws InterruptedException {
        // test() subscribes a TestObserver, and the wait ends on completion or on error.
        // values().get(0) throws if the stream ended with no value.
        TestObserver<LoadResult> load = ApiManager.getInstance().loadData(activity, true).test();
        waitFor(load::isTerminated);
        return load.values().get(0);
    }

    static com.gartaza.faxlib.Api.JobQueryRequest query(FaxJob job) {
        com.gartaza.faxlib.Api.JobQueryRequest query = new com.gartaza.faxlib.Api.JobQueryRequest();
        // Takes the user id from SessionManager's current account, so this only works after setup
        // has created the user.
        query.userId = fax.app.SessionManager.getAccount().getUserId();
        query.jobIds.add(job.jobId);
        return query;
    }

    static FaxRecipient recipient(FaxJob job, String name, String number) {
        FaxRecipient recipient = new FaxRecipient();
        recipient.name = name;
        recipient.faxNumber = number;
        recipient.setFaxJob(job);
        return recipient;
    }

    /** The text the pages of the PDF the viewer was given show. */
    public static String pdfText(Intent viewer) throws IOException {
        StringBuilder text = new StringBuilder();
        // The viewer intent's "pdf" extra is a file path. Each page's raw content stream is
        // appended without decoding, so text drawn from PDF literal strings keeps its parentheses,
        // as "(Office)" does in the report test.
        try (PDDocument pdf = PDDocument.load(new File(viewer.getStringExtra("pdf")))) {
            for (PDPage page : pdf.getPages()) {
                text.append(new String(IOUtils.toByteArray(page.getContents()), StandardCharsets.ISO_8859_1));
            }
        }
        return text.toString();
    }

    /** The details as the list opens them for a tap on the job. */
    public static ActivityController<FaxJobDetailActivity> open(FaxJob job) throws InterruptedException {
        // The job's local id and settingErrors false are the extras the list sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaxJobDetailActivity.class);
        intent.putExtra("faxJobId", job.id);
        intent.putExtra("settingErrors", false);
        // setup() runs create, start and resume. The wait below holds until a dialog has been
        // shown and has closed again, so tests begin with no dialog from the share card's call
        // still open.
        ActivityController<FaxJobDetailActivity> controller = Robolectric.buildActivity(FaxJobDetailActivity.class, intent).setup();
        // the share card's call
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    /** The rows as the list shows them. */
    public static List<View> rows(FaxJobDetailActivity details) {
        // Each row is inflated fresh from the adapter with no recycled view. The ListView's
        // on-screen size therefore doesn't limit which rows are seen, but the rows are not
        // attached to it.
        ListView listView = details.findViewById(R.id.detail_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            rows.add(listView.getAdapter().getView(i, null, listView));
        }
        return rows;
    }

    /** The row's text views, joined. */
    static String text(View row) {
        StringBuilder text = new StringBuilder();
        collect(row, text);
        return text.toString();
    }

    static void collect(View view, StringBuilder text) {
        // Skips any view that is not VISIBLE together with its whole subtree, so GONE or INVISIBLE
        // text never reaches an assertion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // EditText and Button extend TextView, so their text is collected too. The '|' after
            // each text lets a test check that two texts sit in neighbouring views, as the cover
            // page check does.
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static View rowWith(FaxJobDetailActivity details, String label) {
        for (View row : rows(details)) {
            // Substring match on the joined text: the first row containing the label wins, even if
            // the label only appears inside another text.
            if (text(row).contains(label)) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static void clickButton(FaxJobDetailActivity details, int label) {
        // The row must contain a button_label view; otherwise findViewById returns null and the
        // click throws.
        rowWith(details, details.getString(label)).findViewById(R.id.button_label).performClick();
    }

    @Test
    public void theDetailsShowStatusCountsDatesRecipientsAndDocuments() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        // All rows are joined into one string so that each assertion searches the whole screen.
        // The same string is the failure message, so a failure shows everything that was
        // displayed.
        String all = "";
        for (View row : rows(details)) {
            all += text(row);
        }
        assertTrue(all, all.contains(details.getString(R.string.job_status_completed)));
        assertTrue(all, all.contains(details.getResources().getString(R.string.pendingCountFormat, 1)));
        assertTrue(all, all.contains(details.getString(R.string.errorCountLabel) + ": 1"));
        // Only the name and the opening parenthesis are checked, not what the screen puts inside
        // the parentheses.
        assertTrue(all, all.contains("Office ("));
        assertTrue(all, all.contains("offer.pdf"));
        // With no cover page, the cover page label's own TextView is directly followed by the
        // noValue text.
        assertTrue(all, all.contains(details.getString(R.string.coverPageLabel) + "|" + details.getString(R.string.noValue)));
        assertFalse(all, all.contains(details.getString(R.string.cancelJobLabel)));
    }

    @Test
    public void anAllSentJobsStatusShowsItsSentCount() throws Exception {
        // With a cover page only the office recipient is sent, so no line is busy and the status
        // row shows one sent fax.
        FaxJobDetailActivity details = open(sent(true, true)).get();
        String status = text(rowWith(details, details.getString(R.string.job_status_completed)));
        assertTrue(status, status.contains(details.getResources().getString(R.string.completedCountFormat, 1)));
    }

    @Test
    public void aQueuedJobIsCancelledAtTheServiceAndTheListReloads() throws Exception {
        // finished false leaves the job as submitted, which is the state that offers the cancel
        // row, unlike the finished jobs elsewhere.
        FaxJob job = sent(false, false);
        ActivityController<FaxJobDetailActivity> controller = open(job);
        FaxJobDetailActivity details = controller.get();
        rowWith(details, details.getString(R.string.cancelJobLabel)).findViewById(R.id.button_label).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first wait covers the cancellation reaching the stored job, and the second covers
        // the rebuilt row that shows the cancelled label.
        waitFor(() -> FaxRepository.findById(job.id).cancelledDate != null);
        waitFor(() -> text(rowWith(details, details.getString(R.string.cancelledLabel))).length() > 0);

        // finish() makes the result code the screen set readable; RESULT_OK is what the list
        // reloads on.
        details.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void theStatusRowResendsToTheFailedRecipients() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        // Only the error_row view inside the status row starts the resend, with the job's id and
        // the flag limiting it to failed recipients.
        rowWith(details, details.getString(R.string.job_status_completed)).findViewById(R.id.error_row).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult resend = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CreateFaxJobActivity.class.getName(), resend.intent.getComponent().getClassName());
        assertTrue(resend.intent.getBooleanExtra("onlyFailedRecipients", false));
        assertEquals(job.id, resend.intent.getStringExtra("fax_job_id"));
        assertEquals(1010, resend.requestCode);
    }

    @Test
    public void theTransmissionReportIsMadeIntoAPdfAndShown() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        clickButton(details, R.string.transmissionReportLabel);

        // Idling runs what the click posted to the main looper, so the report PDF is written and
        // the viewer started before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(new File(viewer.getStringExtra("pdf")).getName().startsWith("FaxTransmissionReport"));
        String text = pdfText(viewer);
        // The busy recipient appears with the spaces stripped from its number, and its state is
        // the one set on the stub's line.
        assertTrue(text, text.contains("(Office)") && text.contains("(+12125550100)") && text.contains("(BUSY)"));
    }

    @Test
    public void theCoverPageShowsItsTemplateReadOnlyAndBecomesAPdf() throws Exception {
        FaxJob job = sent(true, true);
        FaxJobDetailActivity details = open(job).get();
        View cover = null;
        // Rows without a cover_image view return null from findViewById, so only the cover card is
        // kept.
        for (View row : rows(details)) {
            if (row.findViewById(R.id.cover_image) != null) {
                cover = row;
            }
        }
        assertNotNull(cover);
        assertEquals("Offer", ((EditText) cover.findViewById(R.id.cover_subject)).getText().toString());
        // A disabled subject field shows that a sent job's cover template is read-only.
        assertFalse(cover.findViewById(R.id.cover_subject).isEnabled());

        cover.findViewById(R.id.cover_image).performClick();
        Intent pages = shadowOf(details).getNextStartedActivity();
        assertEquals(ScreenSlideActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(job.coverPageId, pages.getStringExtra("cover_page_id"));
        assertTrue(pages.getBooleanExtra("readonly", false));

        // The send button renders the filled-in cover as CoverPage.pdf and opens it. Its content
        // must hold the job's subject and remarks.
        cover.findViewById(R.id.cover_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertTrue(viewer.getStringExtra("pdf").endsWith("CoverPage.pdf"));
        String text = pdfText(viewer);
        assertTrue(text, text.contains("Offer") && text.contains("See attached"));
    }

    @Test
    public void theCoverChoosersLocaleMenuNamesEachLocale() throws Exception {
        // loadData runs first so that the stub's data is loaded before the cover chooser is built
        // for the "standard-en" template.
        loadData();
        ScreenSlideActivity slide = Robolectric.buildActivity(ScreenSlideActivity.class,
                new Intent(activity, ScreenSlideActivity.class).putExtra("cover_page_id", "standard-en")).setup().get();
        assertEquals(2, slide.locales.size());
        // Each of the two locales must have a display name; the detail string is printed on
        // failure to show which one is empty.
        for (SearchableItem locale : slide.locales) {
            assertFalse(locale.detail, locale.name.isEmpty());
        }
    }

    @Test
    public void theRecipientsAreSavedAsANamedFavourite() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        clickButton(details, R.string.addToFavoriteLabel);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Branches");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        FavoriteItem favourite = new Select().from(FavoriteItem.class).querySingle();
        assertEquals("Branches", favourite.name);
        List<FavouriteEntry> entries = favourite.getNumbers();
        // Both recipients are saved as entries in the order they were added, so the office
        // recipient comes first.
        assertEquals(2, entries.size());
        assertEquals("+886 2 2345 6789", entries.get(0).phoneNumber);
        assertEquals("Office", entries.get(0).name);
    }

    @Test
    public void deletingTheJobClosesTheDetailsForTheListToReload() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        clickButton(details, R.string.deleteLabel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion posted by the confirmation before the repository and the result
        // code are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(FaxRepository.findById(job.id));
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void aRecipientRowOpensItsResultWithTheReason() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        ListView listView = details.findViewById(R.id.detail_list);
        int busy = -1;
        // The adapter holds more than recipients, so the busy recipient's position is found by its
        // item. If none matches, busy stays -1.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof FaxRecipient && ((FaxRecipient) item).faxNumber.equals("+1 212 555 0100")) {
                busy = i;
            }
        }
        listView.performItemClick(null, busy, busy);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(RecipientDetailsActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is fed to a fresh RecipientDetailsActivity. For the busy recipient,
        // which has no name, the reason row shows and the name row is gone.
        RecipientDetailsActivity recipient = Robolectric.buildActivity(RecipientDetailsActivity.class, intent).setup().get();
        assertEquals("BUSY", ((TextView) recipient.findViewById(R.id.statusText)).getText().toString());
        assertEquals(View.VISIBLE, recipient.findViewById(R.id.reasonRow).getVisibility());
        assertEquals(View.GONE, recipient.findViewById(R.id.nameRow).getVisibility());
    }

    @Test
    public void theShareCardShowsTheInvitationAndSharesIt() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        // The title text comes from the share card's call that open() waited for.
        TextView title = details.findViewById(app.fax.ViewIds.titleViewId);
        assertFalse(title.getText().toString().isEmpty());

        details.findViewById(app.fax.ViewIds.shareButtonId).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // Only the http prefix of the link extra is checked.
        details.findViewById(app.fax.ViewIds.linkButtonId).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("link").startsWith("http"));
    }

    @Test
    public void theJobsNumbersOpenInTheHistoryDetailsAndCanBeSearched() throws Exception {
        FaxJob job = sent(true, false);
        FaxJobDetailActivity details = open(job).get();
        shadowOf(details).clickMenuItem(R.id.recipients_history);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ActivityHistoryDetails.class.getName(), intent.getComponent().getClassName());
        // Both recipients' numbers are passed as SearchableItems under "fax_numbers".
        ArrayList<SearchableItem> numbers = intent.getParcelableArrayListExtra("fax_numbers");
        assertEquals(2, numbers.size());

        ActivityHistoryDetails history = Robolectric.buildActivity(ActivityHistoryDetails.class, intent).setup().get();
        ListView listView = history.findViewById(core.ViewIds.listViewId);
        assertEquals(2, listView.getAdapter().getCount());
        android.view.MenuItem search = shadowOf(history).getOptionsMenu().findItem(core.ViewIds.searchId);
        // The search item is expanded before its query is set. The lowercase query still matches
        // the Office recipient, leaving one row.
        search.expandActionView();
        ((android.widget.SearchView) search.getActionView()).setQuery("office", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listView.getAdapter().getCount());
    }
}
