/*
 * Turns a push command into a message fetch through MessageSync and broadcasts the result.
 */
package handlers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.PushCommand;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

import commands.CommandHandler;
import fax.app.MessageSync;
import fax.app.SessionManager;
import model.Account;
import model.FaxMessage;

/**
 * REFRESH_MESSAGES: fetches the service's messages, stores the new ones and broadcasts
 * refresh_message with them ("simple_messages").
 */
public class RefreshMessagesHandler implements CommandHandler {
    @Override
    public void handle(final Context context, final Logger log, PushCommand command) {
        // Without an account there is no token to fetch with, so nothing happens.
        Account account = SessionManager.getAccount();
        if (account == null) {
            return;
        }
        MessageSync.fetchMessages(context, account, new ApiCallback<List<FaxMessage>>() {
            @Override
            public void onResult(ApiResponse<List<FaxMessage>> response) {
                // A failed fetch is logged, and no broadcast is sent.
                if (!response.isSuccess()) {
                    log.error("message fetch failed: " + response.getError().getMessage());
                    return;
                }
                Intent intent = new Intent("com.gartaza.extrafax.refresh_message");
                // Only the messages new in this fetch are sent, and the broadcast goes out even
                // when that list is empty. The list is copied because the extra takes an
                // ArrayList.
                intent.putParcelableArrayListExtra("simple_messages", new ArrayList<>(response.getData()));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
