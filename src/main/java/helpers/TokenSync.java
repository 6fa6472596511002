/*
 * Stores a newly issued push token in the default preferences until it is sent.
 */
package helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps a new push token under "gcm_token" until the launcher has sent it to the fax service
 * (SplashScreenActivity.syncPushToken clears it then).
 */
public class TokenSync {
    public static void updateToken(Context context, String token) {
        // commit writes synchronously, so the token is on disk before the method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gcm_token", token).commit();
    }
}
