/*
 * Turns the service's message list into stored FaxMessage rows, keeping only those whose id is
 * above the highest id seen so far, which is kept in the preferences under LAST_ID. loadMessages
 * subscribes to fetch, which maps the service's items through store. store saves the new rows,
 * raises LAST_ID and adds the same messages to MessageStore's badge set, and those new messages
 * then reach the callback on the main thread. dateComparator orders messages for display.
 */
package fax.app;

import android.content.Context;
import android.preference.PreferenceManager;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.MessageItem;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import model.Account;
import model.FaxMessage;

/**
 * The service's messages to the user, kept in the database as FaxMessage. A fetch stores only the
 * messages newer than any stored before (their ids grow), so a message the user deleted does not
 * come back; the new ones also count for the badge (MessageStore).
 */
public class MessageRepository {
    /**
     * Preference key of the highest message id stored so far; it reads as 0 before anything was
     * stored, so the first fetch keeps every item with a positive id.
     */
    static final String LAST_ID = "last_message_id";

    /** Newest first. */
    public static final Comparator<FaxMessage> dateComparator = new Comparator<FaxMessage>() {
        @Override
        public int compare(FaxMessage a, FaxMessage b) {
            // A message with no date counts as time 0, so it sorts after every dated one.
            long first = a.date != null ? a.date.getTime() : 0;
            long second = b.date != null ? b.date.getTime() : 0;
            // The arguments are swapped for descending order: a at 10 and b at 20 gives a positive
            // result, which puts b first.
            return Long.compare(second, first);
        }
    };

    /** Fetches the messages and stores the new ones; the callback gets those, on the main thread. */
    public static void loadMessages(final Context context, Account session, final ApiCallback<List<FaxMessage>> callback) {
        // Only the callback is moved to the main thread; store runs inside map on whatever thread
        // the fetch emits on.
        fetch(context, session).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FaxMessage>>() {
            @Override
            public void accept(List<FaxMessage> messages) {
                callback.onResult(new ApiResponse<List<FaxMessage>>(messages));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                // ApiResponse takes an Exception, so any other Throwable is wrapped in one.
                callback.onResult(new ApiResponse<List<FaxMessage>>(error instanceof Exception ? (Exception) error : new Exception(error)));
            }
        });
    }

    /** The fetch and store, on the io scheduler; emits the messages that were new. */
    static Observable<List<FaxMessage>> fetch(final Context context, Account session) {
        return ApiClient.fetchMessages(context, session.getToken()).map(new Function<List<MessageItem>, List<FaxMessage>>() {
            @Override
            public List<FaxMessage> apply(List<MessageItem> items) {
                // When nothing is new an empty list is emitted, and it still reaches the callback
                // as a success.
                return store(context, items);
            }
        });
    }

    /**
     * Synchronized so that two fetches can't both read the same LAST_ID and then store or count
     * the same messages twice.
     */
    static synchronized List<FaxMessage> store(Context context, List<MessageItem> items) {
        long lastId = PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_ID, 0);
        final List<FaxMessage> added = new ArrayList<>();
        for (MessageItem item : items) {
            // Example: with LAST_ID at 40 and items 38, 41 and 45, only 41 and 45 are kept; 38
            // stays out even if the user deleted it.
            if (item.id > lastId) {
                FaxMessage message = new FaxMessage();
                message.id = item.id;
                message.date = DateFormatter.parse(item.date);
                message.subject = item.subject;
                message.bodyHtml = item.body;
                added.add(message);
            }
        }
        // When nothing is new there is no transaction, and LAST_ID and the badge set stay as they
        // were.
        if (added.isEmpty()) {
            return added;
        }
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                for (FaxMessage message : added) {
                    message.save(wrapper);
                }
            }
        });
        // LAST_ID is raised only after the rows are saved; in the example it becomes 45. Starting
        // from lastId means it never goes down.
        long newest = lastId;
        for (FaxMessage message : added) {
            newest = Math.max(newest, message.id);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_ID, newest).apply();
        // The same new messages are added to the badge count.
        MessageStore.add(context, added);
        return added;
    }
}
