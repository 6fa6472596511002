/*
 * Forwards the account unchanged to SettingsStore.saveAccount, which stores it and broadcasts its
 * credits.
 */
package fax.app;

import android.content.Context;

import com.gartaza.faxlib.Api.UserInfo;

/**
 * SettingsStore.saveAccount under the name InAppPurchaseController uses.
 */
public class SyncHelper {

    public static void sync(Context context, UserInfo account) {
        SettingsStore.saveAccount(context, account);
    }
}
