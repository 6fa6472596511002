/*
 * Passes the account save straight to SettingsStore.saveAccount with the same context and account,
 * and adds nothing of its own.
 */
package fax.app;

import android.content.Context;

import com.gartaza.faxlib.Api.UserInfo;

/**
 * SettingsStore under the name RedeemCodeFragment uses.
 */
public class AccountStorage {

    public static void saveAccount(Context context, UserInfo account) {
        SettingsStore.saveAccount(context, account);
    }
}
