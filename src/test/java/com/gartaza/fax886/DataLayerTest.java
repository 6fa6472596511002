/*
 * Checks the models stored in SQLite through the DBFlow-style API. A fax job is saved with its
 * attachments and recipients, then updated and deleted with them. Favourite entries are filtered
 * by group and ordered by date. Async transactions report success on the main thread, or roll back
 * and report a thrown error, and the session keeps only the last account set. Each test writes
 * through the shared ApiManager.database or through the models' own save, insert, update and
 * delete, then reads back with Select queries.
 */
package com.gartaza.fax886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.model.FavoriteItem;
import fax.app.ApiManager;
import fax.app.SessionManager;
import model.Account;
import model.Attachment;
import model.FaxJob;
import model.FaxJobTable;
import model.FaxJob_Table;
import model.FaxMessage;
import model.FaxRecipient;
import models.FavouriteColumns;
import models.FavouriteEntry;

/** The app's models stored in SQLite through the DBFlow replacement. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void faxJobIsSavedUpdatedAndDeletedWithItsDocumentsAndRecipients() {
        final FaxJob job = new FaxJob();
        job.jobId = "J-1";
        job.status = "Draft";
        job.scheduleDate = new Date(1700000000000L);
        Attachment attachment = new Attachment();
        attachment.title = "Scanned document 1";
        attachment.pageCount = 3;
        attachment.setFaxJob(job);
        job.getAttachments().add(attachment);
        FaxRecipient recipient = new FaxRecipient();
        recipient.faxNumber = "+886 2 1234 5678";
        recipient.setFaxJob(job);
        job.getRecipients().add(recipient);
        // Each child was linked with setFaxJob and added to the job, and saving the job in one
        // transaction is expected to store the children too, as the reads below check.
        ApiManager.database.executeTransaction(wrapper -> job.save(wrapper));

        FaxJob stored = new Select().from(FaxJob.class).where(FaxJob_Table.jobId.eq("J-1")).querySingle();
        // The stored row's id matches the in-memory job's id, so the save set the id on the
        // original object.
        assertEquals(job.id, stored.id);
        assertEquals(new Date(1700000000000L), stored.scheduleDate);
        // completed was never set, so it reads back as null rather than false.
        assertNull(stored.completed);
        assertEquals("Scanned document 1", stored.getAttachments().get(0).title);
        assertEquals(3, stored.getAttachments().get(0).pageCount);
        // The list comparison uses FaxRecipient's equals, so the stored copy has to compare equal
        // to the one that was saved.
        assertEquals(Arrays.asList(recipient), stored.getRecipients());

        stored.status = "Sent";
        stored.completed = true;
        stored.update();
        // This reads the row through the FaxJobTable.ID column, where the first read used the
        // FaxJob_Table jobId column; both must reach the same row.
        FaxJob updated = new Select().from(FaxJob.class).where(FaxJobTable.ID.eq(job.id)).querySingle();
        assertEquals("Sent", updated.status);
        assertTrue(updated.completed);

        updated.delete();
        // Deleting the stored copy is expected to remove the job by its id, so the original object
        // no longer exists, and its attachments and recipients are deleted with it.
        assertFalse(job.exists());
        assertTrue(new Select().from(Attachment.class).queryList().isEmpty());
        assertTrue(new Select().from(FaxRecipient.class).queryList().isEmpty());
    }

    @Test
    public void favouriteGroupListsOnlyItsOwnEntriesInDateOrder() {
        FavoriteItem office = new FavoriteItem();
        office.name = "Office";
        office.insert();
        FavoriteItem home = new FavoriteItem();
        home.name = "Home";
        home.insert();
        // insert gives each group its id before the entries link to it with setFavourite.
        entry(office, "Late", 2000).save();
        entry(office, "Early", 1000).save();
        entry(home, "Other", 1500).save();

        // getNumbers is expected to return only the office group's two entries, oldest first:
        // dates 1000 then 2000, with home's 1500 left out.
        assertEquals("Early", office.getNumbers().get(0).name);
        assertEquals(2, office.getNumbers().size());
        List<FavouriteEntry> newestFirst = new Select().from(FavouriteEntry.class)
                .where(FavouriteColumns.FAVOURITE_ID.eq(office.getId()))
                .orderBy(OrderBy.fromProperty(FavouriteColumns.DATE).descending()).queryList();
        // The explicit descending query reverses that order and puts "Late", at 2000, first.
        assertEquals("Late", newestFirst.get(0).name);
    }

    @Test
    public void asyncTransactionReportsSuccessOrRollsBackAndReportsTheError() {
        FaxMessage first = message(1);
        FaxMessage second = message(2);
        AtomicReference<Object> result = new AtomicReference<>();
        ApiManager.database.beginTransactionAsync(FastStoreModelTransaction
                        .saveBuilder(FlowManager.getModelAdapter(FaxMessage.class)).addAll(Arrays.asList(first, second)).build())
                .success(transaction -> result.set(Looper.myLooper() == Looper.getMainLooper()))
                .error((transaction, error) -> result.set(error))
                .build().execute();
        assertEquals(true, await(result));
        assertEquals(2, new Select().from(FaxMessage.class).queryList().size());

        result.set(null);
        ApiManager.database.beginTransactionAsync(wrapper -> {
                    message(3).save(wrapper);
                    // The exception thrown after message 3 is saved is expected to roll the
                    // transaction back, so the error callback gets its message and the row is
                    // absent.
                    throw new IllegalStateException("disk full");
                })
                .success(transaction -> result.set("success"))
                .error((transaction, error) -> result.set(error.getMessage()))
                .build().execute();
        assertEquals("disk full", await(result));
        // exists is asked of a new object with the same id 3, so it checks the stored row and not
        // the earlier instance.
        assertFalse(message(3).exists());
    }

    @Test
    public void sessionKeepsTheLastAccountSet() {
        // The test expects no account before any is set.
        assertNull(SessionManager.getAccount());
        SessionManager.setAccount(new Gson().fromJson("{\"userId\":\"u1\",\"credits\":\"10.5\"}", Account.class));
        SessionManager.setAccount(new Gson().fromJson("{\"userId\":\"u2\",\"creditType\":\"M\"}", Account.class));

        Account account = SessionManager.getAccount();
        assertEquals("u2", account.getUserId());
        assertEquals("M", account.getCreditType());
        // The second set replaces the first instead of adding a row: one account remains, holding
        // u2's values.
        assertEquals(1, new Select().from(Account.class).queryList().size());
    }

    private static FavouriteEntry entry(FavoriteItem group, String name, long added) {
        FavouriteEntry entry = new FavouriteEntry();
        entry.name = name;
        entry.addedDate = new Date(added);
        entry.setFavourite(group);
        return entry;
    }

    /**
     * Fixed ids let a test refer to the same row again by building another message with that id.
     */
    private static FaxMessage message(long id) {
        FaxMessage message = new FaxMessage();
        message.id = id;
        message.subject = "Message " + id;
        return message;
    }

    /** Runs the main looper until a callback has set the result. */
    private static Object await(AtomicReference<Object> result) {
        // Waits at most five seconds, idling the main looper so posted callbacks can run. On
        // timeout it returns null, which the caller's assertEquals then reports.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return result.get();
    }
}
