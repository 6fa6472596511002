/*
 * Stores the service's answer as the session account and broadcasts its credits, so open screens
 * update without reloading it.
 */
package fax.app;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.UserInfo;

/**
 * Keeps an account the service answered with: stored as the session's account, and its credits
 * announced to the open screens (broadcast update_quota with the "quota" extra).
 */
public class SettingsStore {
    public static final String ACTION_UPDATE_QUOTA = "com.gartaza.extrafax.update_quota";

    public static void saveAccount(Context context, UserInfo account) {
        // Stored before the broadcast, so a receiver that reads SessionManager gets the new
        // account.
        SessionManager.setAccount(account);
        // The broadcast quota is copied from the account's own credit fields.
        Quota quota = new Quota();
        quota.credits = account.credits;
        quota.freeCredits = account.freeCredits;
        quota.creditType = account.creditType;
        Intent intent = new Intent(ACTION_UPDATE_QUOTA);
        intent.putExtra("quota", quota);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
