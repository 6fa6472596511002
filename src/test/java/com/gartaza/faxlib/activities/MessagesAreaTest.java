/*
 * Tests the message inbox and a message's page under Robolectric against a FaxServiceStub. Setup
 * starts the stub, points ApiClient at it and creates a user, after which the inbox is expected to
 * fetch a single "Welcome" message. openInbox builds ActivityMessages and waits for its first
 * refresh to finish with rows listed. stored() reads the FaxMessage table back, so tests can check
 * that reads and deletes reach the database. More messages come from saving them locally,
 * redeeming a code at the stub or sending a local broadcast.
 */
package com.gartaza.faxlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ApiTask;
import com.gartaza.faxlib.Api.RedeemCodeParams;
import com.gartaza.faxlib.Api.RedeemCodeTask;
import com.gartaza.faxlib.Api.UserService;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.fax.ResourceIds;
import app.fax.ViewIds;
import fax.app.SessionManager;
import faxserver.FaxServiceStub;
import model.Account;
import model.FaxMessage;

/**
 * The message inbox and a message's page, opened as the list's messages badge opens
 * the inbox, against the stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAreaTest {
    FaxServiceStub server;
    Application application;

    @Before
    public void startServerAndSetUpTheUser() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        // The application serves as the Context here, since no activity exists until openInbox.
        application = RuntimeEnvironment.getApplication();
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        // The reference stays null until createUser calls back; any response ends the wait,
        // including a failed one.
        UserService.createUser(application, created::set);
        waitFor(() -> created.get() != null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, and each round idles the main looper and
        // sleeps 5 ms, up to 2000 rounds or about ten seconds. The final assertTrue checks once
        // more, so a condition that turns true during the last sleep still passes.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static List<FaxMessage> stored() {
        return new Select().from(FaxMessage.class).queryList();
    }

    static FaxMessage message(long id, String subject) {
        FaxMessage message = new FaxMessage();
        message.id = id;
        message.subject = subject;
        message.bodyHtml = "<p>" + subject + "</p>";
        // A fixed instant plus the id in milliseconds, so a larger id dates slightly later. The
        // body is the subject wrapped in a paragraph.
        message.date = new Date(1700000000000L + id);
        return message;
    }

    static SwipeRefreshLayout swipe(ActivityMessages inbox) {
        return inbox.findViewById(ViewIds.swipeRefresh);
    }

    ActivityMessages openInbox() throws InterruptedException {
        ActivityMessages inbox = Robolectric.buildActivity(ActivityMessages.class, new Intent(application, ActivityMessages.class)).setup().get();
        // Waits until the refresh spinner has stopped and at least one row is listed, so a test
        // never starts between the start of a refresh and the arrival of its rows.
        waitFor(() -> !swipe(inbox).isRefreshing() && inbox.messageList.getCount() > 0);
        return inbox;
    }

    static String rowSubject(ActivityMessages inbox, int position) {
        return ((FaxMessage) inbox.messageList.getItemAtPosition(position)).subject;
    }

    @Test
    public void theInboxFetchesOpensAndMarksReadAndClearsTheBadgeOnBack() throws Exception {
        ActivityMessages inbox = openInbox();
        assertEquals(1, inbox.messageList.getCount());
        assertEquals("Welcome", rowSubject(inbox, 0));

        // Opening a row starts ActivityMessageDetails with the message parcelled under "message",
        // and marks the stored row as read.
        inbox.messageList.performItemClick(null, 0, 0);
        Intent details = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ActivityMessageDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Welcome", ((FaxMessage) details.getParcelableExtra("message")).subject);
        assertTrue(stored().get(0).read);

        inbox.onBackPressed();
        // Back empties the stored new_message_ids set. getStringSet returns the null default if
        // the key was never written, and the test would then fail with an exception.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(application).getStringSet("new_message_ids", null).isEmpty());
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void pullingFetchesWhatArrivedSinceAndLiveMessagesAreAdded() throws Exception {
        ActivityMessages inbox = openInbox();
        RedeemCodeParams redeem = new RedeemCodeParams();
        redeem.userId = SessionManager.getAccount().getUserId();
        redeem.code = "FAXGIFT-0010";
        server.advanceClock(2000); // the service dates messages to the second: the new one comes later
        AtomicReference<Object> redeemed = new AtomicReference<>();
        // The redeem goes through RedeemCodeTask, and any callback value ends the wait. The stub
        // then holds a "Code redeemed" message, which the refresh below must fetch.
        RedeemCodeTask task = new RedeemCodeTask(application, new ApiTask("redeem"));
        task.setCallback(redeemed::set);
        task.execute(redeem);
        waitFor(() -> redeemed.get() != null);

        // the last fetch a minute back, past the swipe's throttle
        inbox.lastRefreshTime = new Date(System.currentTimeMillis() - 61000);
        // Reads SwipeRefreshLayout's private listener field through reflection and calls it, which
        // runs the refresh a pull would run.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe(inbox), "mListener").onRefresh();
        waitFor(() -> inbox.messageList.getCount() == 2);
        // Newest first: the redeemed message is dated after Welcome, so it takes row 0.
        assertEquals("Code redeemed", rowSubject(inbox, 0));

        ArrayList<FaxMessage> pushed = new ArrayList<>();
        pushed.add(message(9001, "Maintenance tonight"));
        pushed.get(0).date = new Date(System.currentTimeMillis() + 5000); // after the redeemed one
        // The broadcast carries the messages under "simple_messages" on the action the inbox
        // listens to.
        Intent refresh = new Intent("com.gartaza.extrafax.refresh_message").putParcelableArrayListExtra("simple_messages", pushed);
        LocalBroadcastManager.getInstance(application).sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the pushed message is the third row, at the top, and no fetch was needed.
        assertEquals(3, inbox.messageList.getCount());
        assertEquals("Maintenance tonight", rowSubject(inbox, 0));
        // a message already listed comes once
        LocalBroadcastManager.getInstance(application).sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, inbox.messageList.getCount());
    }

    @Test
    public void searchSelectionDeleteAndDeleteAll() throws Exception {
        // The two saved messages plus the stub's Welcome make three rows once the inbox opens.
        message(101, "Invoice March").save();
        message(102, "Invoice April").save();
        ActivityMessages inbox = openInbox();
        assertEquals(3, inbox.messageList.getCount());

        inbox.searchView.setQuery("Invoice", false);
        // Filtering finishes later than setQuery returns, hence the wait for the two matching
        // subjects.
        waitFor(() -> inbox.messageList.getCount() == 2);

        inbox.messageList.setItemChecked(0, true);
        // The ListView's private multi-choice ActionMode is read through reflection. Checking one
        // item makes its title the selected count of 1.
        ActionMode mode = ReflectionHelpers.getField(inbox.messageList, "mChoiceActionMode");
        assertEquals(inbox.getString(ResourceIds.selectedCountFormat, 1), mode.getTitle().toString());
        // Deleting the checked item removes it from the filtered list and from the table, leaving
        // Welcome and the other invoice stored.
        mode.getMenu().performIdentifierAction(ViewIds.actionDelete, 0);
        waitFor(() -> inbox.messageList.getCount() == 1);
        assertEquals(2, stored().size());

        shadowOf(inbox).clickMenuItem(ViewIds.actionDeleteAll);
        // Delete All asks for confirmation first; after confirming and idling, the table is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aMessagePageShowsTheMessageAndItsDeleteRemovesItFromTheInbox() throws Exception {
        ActivityMessages inbox = openInbox();
        inbox.messageList.performItemClick(null, 0, 0);
        Intent opened = shadowOf(inbox).getNextStartedActivity();

        ActivityMessageDetails page = Robolectric.buildActivity(ActivityMessageDetails.class, opened).setup().get();
        assertEquals("Welcome", page.subjectText.getText().toString());
        assertTrue(page.dateText.getText().length() > 0);
        // The page's delete menu item finishes the page with RESULT_OK.
        shadowOf(page).clickMenuItem(core.ViewIds.deleteMenuItemId);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The page ran as its own activity, so its result is handed back to the inbox here. The
        // inbox then removes the message from its list and from the table.
        shadowOf(inbox).receiveResult(opened, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(0, inbox.messageList.getCount());
        assertTrue(stored().isEmpty());
    }
}
