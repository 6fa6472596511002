/*
 * Handles a quota refresh command. When an account is signed in, it asks the service for that
 * user's quota, hands the quota to SessionManager and then broadcasts it inside the app. Failures
 * are only logged.
 */
package handlers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.PushCommand;
import com.gartaza.faxlib.Api.Quota;

import org.slf4j.Logger;

import commands.CommandHandler;
import fax.app.SessionManager;
import fax.app.SettingsStore;
import io.reactivex.functions.Consumer;
import model.Account;

/**
 * REFRESH_QUOTA: fetches the user's credits from the fax service, stores them on the account and
 * broadcasts update_quota with the quota.
 */
public class RefreshQuotaHandler implements CommandHandler {
    @Override
    public void handle(final Context context, final Logger log, PushCommand command) {
        Account account = SessionManager.getAccount();
        // With no account, no one is signed in, so the command is dropped without any request.
        if (account == null) {
            return;
        }
        // The subscription is not kept, so the request cannot be cancelled from here. The error
        // consumer keeps failures away from RxJava's global error handler.
        ApiClient.fetchQuota(context, account.getUserId()).subscribe(new Consumer<Quota>() {
            @Override
            public void accept(Quota quota) {
                // SessionManager is updated first and the broadcast is sent second. Receivers get
                // the quota object itself in the "quota" extra.
                SessionManager.updateQuota(quota);
                Intent intent = new Intent(SettingsStore.ACTION_UPDATE_QUOTA);
                intent.putExtra("quota", quota);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                log.error("quota fetch failed: " + error.getMessage());
            }
        });
    }
}
