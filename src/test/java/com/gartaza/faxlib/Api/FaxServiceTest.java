/*
 * Calls the API client and its ServerTask subclasses against a FaxServiceStub the way screens do:
 * a task gets a callback, executes, and the test drains the main looper until the callback has
 * filled an AtomicReference. Each test creates its own user first, then checks the price
 * document's not-modified answer, charges and refunds, redeem codes, purchase checks and the app
 * version gate. Reactive calls such as submitFaxJob and fetchQuota are read with blockingFirst
 * instead.
 */
package com.gartaza.faxlib.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import faxserver.FaxServiceStub;
import helpers.ServerException;
import model.Account;
import io.reactivex.observers.TestObserver;

/**
 * The API client against the stub fax service, called the way the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class FaxServiceTest {
    /**
     * A two-page PDF; with the standard cover page the job counts three pages.
     */
    static final byte[] TWO_PAGE_PDF = ("%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n"
            + "2 0 obj << /Type /Page /Parent 1 0 R >> endobj\n3 0 obj << /Type /Page /Parent 1 0 R >> endobj\n%%EOF")
            .getBytes(StandardCharsets.ISO_8859_1);

    FaxServiceStub server;
    Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /** Runs the main looper until the callback has the response. */
    static <T> ApiResponse<T> await(AtomicReference<ApiResponse<T>> box) throws InterruptedException {
        // Stops as soon as the callback has set the box or after 2000 passes of 5 ms; an empty box
        // then fails with "no response".
        for (int i = 0; i < 2000 && box.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no response", box.get());
        return box.get();
    }

    /** A new user, as UserService stores it for the session, in its wire form. */
    UserInfo createUser() throws InterruptedException {
        AtomicReference<ApiResponse<Account>> box = new AtomicReference<>();
        UserService.createUser(activity, box::set);
        // Returns the wire-form UserInfo, whose userId and token the later requests need.
        return await(box).getData().getUserInfo();
    }

    <P, R> ApiResponse<R> run(ServerTask<P, R> task, P param) throws InterruptedException {
        AtomicReference<ApiResponse<R>> box = new AtomicReference<>();
        // The callback is attached before execute so the task has somewhere to deliver its
        // response.
        task.setCallback(box::set);
        task.execute(param);
        return await(box);
    }

    @Test
    public void thePriceDocumentComesAgainOnlyWhenItChanged() throws Exception {
        UserInfo user = createUser();
        // A new user starts with 3 free credits.
        assertEquals(0, new BigDecimal(3).compareTo(user.freeCredits));

        PriceQueryResponse first = run(new PriceQueryTask(activity, new FaxNumbersRequest(activity, "prices")),
                new PriceQueryRequest(user.userId, "")).getData();
        PriceQueryResult document = first.priceQueryResult;
        assertFalse(document.notModified);
        assertTrue(document.entries.size() > 0 && document.prices.size() > 0 && document.numbers.size() > 0);
        // The raw JSON kept with the response includes the version, which the next query sends
        // back.
        assertTrue(first.json.contains(document.version));

        PriceQueryResult again = run(new PriceQueryTask(activity, new FaxNumbersRequest(activity, "prices")),
                new PriceQueryRequest(user.userId, document.version)).getData().priceQueryResult;
        assertTrue(again.notModified);
    }

    @Test
    public void aSentJobIsChargedAndTheUnsentRecipientRefunded() throws Exception {
        UserInfo user = createUser();
        assertEquals("FAXGIFT-0025 gives 25 credits", 0, new BigDecimal(25).compareTo(redeem(user, "FAXGIFT-0025").getData().account.credits));
        server.setLineState("+1 212 555 0100", "BUSY");

        SubmitFaxRequest request = new SubmitFaxRequest();
        request.token = user.token;
        // The cover page adds one page to the PDF's two, giving the 3 pages asserted below.
        request.coverPageId = "standard-en";
        request.recipients.add(new SubmitFaxRequest.Recipient("+886 2 2345 6789", "Taipei office"));
        request.recipients.add(new SubmitFaxRequest.Recipient("+1 212 555 0100", "New York office"));
        request.documents.add(new SubmitFaxRequest.Document("offer.pdf", TWO_PAGE_PDF));
        JobStatus submitted = ApiClient.submitFaxJob(activity, request).blockingFirst();
        assertEquals(3, submitted.pages);
        assertFalse(submitted.completed);
        // 3 pages at 0.5 and at 1: the 3 free credits go first, then 1.5 of the 25
        Quota charged = ApiClient.fetchQuota(activity, user.userId).blockingFirst();
        assertEquals(0, BigDecimal.ZERO.compareTo(charged.freeCredits));
        assertEquals(0, new BigDecimal("23.5").compareTo(charged.credits));

        // A minute on the stub's clock lets it finish the job.
        server.advanceClock(60000);
        JobQueryRequest query = new JobQueryRequest();
        query.userId = user.userId;
        query.jobIds.add(submitted.jobId);
        JobStatus done = ApiClient.queryFaxJobs(activity, query).blockingFirst().jobs.get(submitted.jobId);
        assertTrue(done.completed);
        assertEquals("SENT", done.recipients.get(0).status);
        assertEquals(3, done.recipients.get(0).sentPages);
        assertEquals("BUSY", done.recipients.get(1).reason);
        // The busy New York recipient's 3 pages at 1 are refunded to free credits, bringing them
        // back to 3, while the 23.5 paid credits stay as they were.
        Quota refunded = ApiClient.fetchQuota(activity, user.userId).blockingFirst();
        assertEquals(0, new BigDecimal(3).compareTo(refunded.freeCredits));
        assertEquals(0, new BigDecimal("23.5").compareTo(refunded.credits));
    }

    ApiResponse<RedeemCodeResult> redeem(UserInfo user, String code) throws InterruptedException {
        RedeemCodeParams params = new RedeemCodeParams();
        params.userId = user.userId;
        params.code = code;
        return run(new RedeemCodeTask(activity, new FaxNumbersRequest(activity, "redeem")), params);
    }

    @Test
    public void aRedeemCodeWorksOnce() throws Exception {
        // The first user spends the code; a second user trying it is refused with code 4002 and
        // the stub's message.
        redeem(createUser(), "FAXGIFT-0010");

        ApiResponse<RedeemCodeResult> again = redeem(createUser(), "FAXGIFT-0010");
        assertFalse(again.isSuccess());
        ServerException error = (ServerException) again.getError();
        assertEquals(4002, error.getCode());
        assertEquals("This code has already been used.", error.getErrors().get(0).message);
    }

    @Test
    public void aPurchaseTheStoreDidNotRecordIsRefused() throws Exception {
        UserInfo user = createUser();
        VerifyRequest request = new VerifyRequest(user.userId, user.token);
        request.items.add(new PurchaseItem("inapp",
                "{\"orderId\":\"GPA.1\",\"productId\":\"credits_50\",\"purchaseToken\":\"t1\"}", "signature"));

        VerifyResponse refused = run(new VerifyTask(activity, new FaxNumbersRequest(activity, "verify")), request).getData();
        // Until the stub has this purchase recorded, verification marks the item invalid and adds
        // no credits.
        assertFalse(refused.items.get(0).valid);
        assertEquals(0, BigDecimal.ZERO.compareTo(refused.account.credits));

        // Records an order with the same order id, product and token as the purchase JSON, so the
        // next check matches it and adds its 50 credits.
        server.recordStorePurchase("GPA.1", "credits_50", "t1");
        VerifyResponse verified = run(new VerifyTask(activity, new FaxNumbersRequest(activity, "verify")), request).getData();
        assertTrue(verified.items.get(0).valid);
        assertEquals(0, new BigDecimal(50).compareTo(verified.account.credits));
        // the same purchase counts once
        VerifyResponse replayed = run(new VerifyTask(activity, new FaxNumbersRequest(activity, "verify")), request).getData();
        assertFalse(replayed.items.get(0).valid);
        assertEquals(0, new BigDecimal(50).compareTo(replayed.account.credits));
    }

    @Test
    public void anAppVersionTheServiceNoLongerTakesMustUpdate() throws Exception {
        UserInfo user = createUser();
        // Set after the user exists, so only the later options call meets the version gate.
        server.setAppVersions(2, 2);

        TestObserver<FaxOptions> load = ApiClient.fetchOptions(activity, user.userId).test();
        // awaitTerminalEvent blocks the test thread instead of draining the main looper.
        load.awaitTerminalEvent();
        ServerException error = (ServerException) load.errors().get(0);
        assertEquals(1000, error.getCode());
        assertTrue(error.getMessage().contains("update"));
    }
}
