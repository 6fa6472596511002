/*
 * Drives the app's shared services (ApiManager, PriceQueryHelper, FaxRepository,
 * JobQueryResultSaver) against a FaxServiceStub started fresh for each test, and checks both their
 * results and what they leave in the database and the session. Each test starts from a user
 * created through UserService, whose account SessionManager then holds. Asynchronous answers are
 * collected in AtomicReference boxes or TestObservers and awaited by draining the main looper. The
 * stub's address goes into a system property before any call and is cleared after the stub stops.
 */
package com.gartaza.fax886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ApiTask;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.JobQueryRequest;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.FaxRepository;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.fax.LoadResult;
import fax.app.ApiManager;
import fax.app.CountryLoader;
import fax.app.FileUtils;
import fax.app.JobQueryResultSaver;
import fax.app.JobStatus;
import fax.app.PriceQueryHelper;
import fax.app.SessionManager;
import fax.app.StatusResolver;
import faxserver.FaxServiceStub;
import helpers.ServerException;
import io.reactivex.observers.TestObserver;
import model.Account;
import model.Attachment;
import model.CreditEntryData;
import model.FaxJob;
import model.FaxJob_Table;
import model.FaxRecipient;

/**
 * The shared services over the API client and the database, against the stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadAndSyncTest {
    /**
     * A minimal PDF whose page tree declares two pages, so once it is attached each recipient is
     * charged and sent 2 pages.
     */
    static final byte[] TWO_PAGE_PDF = ("%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n"
            + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n3 0 obj << /Type /Page /Parent 1 0 R >> endobj\n%%EOF")
            .getBytes(StandardCharsets.ISO_8859_1);

    FaxServiceStub server;
    Activity activity;
    Account account;

    @Before
    public void startServerAndCreateTheUser() throws Exception {
        server = new FaxServiceStub().start();
        // Points the API client at this test's stub; stopServer clears it so the next test's stub
        // address takes its place.
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        UserService.createUser(activity, created::set);
        await(created);
        account = SessionManager.getAccount();
        // Confirms the session holds the account just created, whose userId the job query later
        // uses.
        assertEquals(created.get().getData().getUserId(), account.getUserId());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /** Runs the main looper until the callback or observer has its answer. */
    static void await(Object box) throws InterruptedException {
        // Polls up to 2000 times with a 5 ms sleep each, so it gives up after at least ten
        // seconds; a box that is neither a TestObserver nor an AtomicReference throws
        // ClassCastException.
        for (int i = 0; i < 2000; i++) {
            boolean done = box instanceof TestObserver ? ((TestObserver<?>) box).isTerminated() : ((AtomicReference<?>) box).get() != null;
            if (done) {
                return;
            }
            // Callbacks are posted to the main looper, which under Robolectric the test thread has
            // to drain, so it is idled on every pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void theFullLoadBringsTheUsersDataAndPricesNumbersByTheirLongestPrefix() throws Exception {
        TestObserver<LoadResult> load = ApiManager.getInstance().loadData(activity, true).test();
        await(load);
        load.assertNoErrors();
        LoadResult data = load.values().get(0);
        // The load result is also kept as ApiManager's cached data, as the same instance.
        assertSame(data, ApiManager.getInstance().getCachedData());
        assertEquals(3, data.getAccount().records.size());
        assertEquals("3", SessionManager.getAccount().getFreeCredits());
        assertTrue(data.getSettings().deleteAccountEnabled);

        // Prefixes are matched longest first: +1 800 has its own entry at 0.5, +1 212 falls to the
        // rate of 1, and an empty number is not valid.
        CountryLoader prices = new CountryLoader(data.getDocument());
        assertEquals(0, new BigDecimal("0.5").compareTo(prices.parseNumber("+1 800 555 0100").getInfo().getRate()));
        assertEquals(0, BigDecimal.ONE.compareTo(prices.parseNumber("+1 212 555 0100").getInfo().getRate()));
        assertEquals("TW", prices.parseNumber("+886 2 2345 6789").getCountry().countryCode);
        assertFalse(prices.parseNumber("").isValid());
        // The full load also stores the price document, so the stored entry carries the loaded
        // version.
        assertEquals(data.getDocument().version, PriceQueryHelper.loadCreditEntry().getVersion());
    }

    @Test
    public void theCachedPriceListIsKeptWhileTheServiceHasNoNewerOne() throws Exception {
        AtomicReference<FaxNumbersResponse> first = new AtomicReference<>();
        PriceQueryHelper.queryPrice(activity, (success, document) -> first.set(document), new ApiTask("prices"));
        await(first);
        CreditEntryData stored = PriceQueryHelper.loadCreditEntry();

        // A second query still hands back the full entries rather than a not-modified marker, and
        // the stored entry stays the same single row instead of being duplicated.
        AtomicReference<FaxNumbersResponse> again = new AtomicReference<>();
        PriceQueryHelper.queryPrice(activity, (success, document) -> again.set(document), new ApiTask("prices"));
        await(again);
        assertEquals(first.get().entries.size(), again.get().entries.size());
        assertFalse(again.get().notModified);
        assertEquals(stored.getResultJson(), PriceQueryHelper.loadCreditEntry().getResultJson());
        assertEquals(1, new Select().from(CreditEntryData.class).queryList().size());
    }

    @Test
    public void aSentJobsStatusesAreSavedAndReadBack() throws Exception {
        // Attachment only, so no cover page is added and only the two PDF pages are charged.
        final FaxJob job = new FaxJob();
        job.status = "Draft";
        job.attachmentOnly = true;
        Attachment attachment = new Attachment();
        attachment.title = "offer.pdf";
        attachment.setFaxJob(job);
        job.getAttachments().add(attachment);
        // FileUtils gives the attachment's path; its folder may not exist yet in a fresh test,
        // hence mkdirs before writing.
        File pdf = FileUtils.getAttachmentFile(activity, attachment);
        pdf.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(pdf)) {
            out.write(TWO_PAGE_PDF);
        }
        job.getRecipients().add(recipient(job, "+886 2 2345 6789"));
        job.getRecipients().add(recipient(job, "+1 212 555 0100"));
        // The New York line answers busy, so that recipient fails while Taipei succeeds.
        server.setLineState("+1 212 555 0100", "BUSY");

        FaxRepository.submitFaxJob(activity, job, new ArrayList<>());
        FaxJob submitted = FaxRepository.findById(job.id);
        assertNotNull(submitted.jobId);
        // Submission returns with the job already holding a service jobId and resolving to
        // Queueing.
        assertEquals(JobStatus.Queueing, StatusResolver.resolve(submitted));
        // 2 pages at 0.5 and at 1: the 3 free credits pay for all
        assertEquals(0, BigDecimal.ZERO.compareTo(new BigDecimal(SessionManager.getAccount().getFreeCredits())));

        // Moves the stub's clock a minute on so the job is finished before its status is queried.
        server.advanceClock(60000);
        JobQueryRequest query = new JobQueryRequest();
        query.userId = account.getUserId();
        query.jobIds.add(submitted.jobId);
        AtomicReference<Object> saved = new AtomicReference<>();
        // The saver reports through either a success or an error callback; the box receives true
        // or the error, so awaiting it covers both outcomes.
        JobQueryResultSaver.save(ApiClient.queryFaxJobs(activity, query).blockingFirst(),
                transaction -> saved.set(true), (transaction, error) -> saved.set(error));
        await(saved);
        assertEquals(true, saved.get());

        // Read back from the database by service job id, to check what the saver wrote rather than
        // the in-memory job.
        FaxJob stored = new Select().from(FaxJob.class).where(FaxJob_Table.jobId.eq(submitted.jobId)).querySingle();
        assertTrue(stored.completed);
        assertNotNull(stored.completedDate);
        FaxRecipient taipei = recipientOf(stored, "+886 2 2345 6789");
        assertEquals("SENT", taipei.statusCode);
        assertEquals(2, taipei.sentPages);
        assertEquals("BUSY", recipientOf(stored, "+1 212 555 0100").reasonCode);
        // One failed recipient makes the whole job resolve to Error even though the job is
        // completed.
        assertEquals(JobStatus.Error, StatusResolver.resolve(stored));
    }

    @Test
    public void anAppVersionTheServiceNoLongerTakesCannotLoad() throws Exception {
        // Narrows the app versions the stub accepts so this app's is refused; the full load then
        // fails with ServerException code 1000.
        server.setAppVersions(2, 2);
        TestObserver<LoadResult> load = ApiManager.getInstance().loadData(activity, true).test();
        await(load);
        assertEquals(1000, ((ServerException) load.errors().get(0)).getCode());
    }

    /**
     * Matches on the exact number string as stored; throws AssertionError when no recipient has
     * it.
     */
    static FaxRecipient recipientOf(FaxJob job, String number) {
        for (FaxRecipient recipient : job.getRecipients()) {
            if (recipient.faxNumber.equals(number)) {
                return recipient;
            }
        }
        throw new AssertionError("no recipient " + number);
    }

    /**
     * Links the recipient to the job but does not add it; the caller adds it to
     * job.getRecipients().
     */
    static FaxRecipient recipient(FaxJob job, String number) {
        FaxRecipient recipient = new FaxRecipient();
        recipient.faxNumber = number;
        recipient.setFaxJob(job);
        return recipient;
    }
}
