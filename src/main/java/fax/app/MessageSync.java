/*
 * Forwards to MessageRepository.loadMessages unchanged, so the callback gets only the newly stored
 * messages, on the main thread.
 */
package fax.app;

import android.content.Context;

import com.gartaza.faxlib.Api.ApiCallback;

import java.util.List;

import model.Account;
import model.FaxMessage;

/**
 * MessageRepository.loadMessages under the name the job list uses.
 */
public class MessageSync {

    public static void fetchMessages(Context context, Account account, ApiCallback<List<FaxMessage>> callback) {
        MessageRepository.loadMessages(context, account, callback);
    }
}
