/*
 * Sends the sign-in result as one local broadcast and returns; only receivers registered with the
 * app's LocalBroadcastManager get it.
 */
package fax.app;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.faxlib.Api.LoginInfo;

/**
 * After a Google sign-in or sign-out: has the screens that show the signed-in account redraw it,
 * by the broadcast com.gartaza.extrafax.refresh_login with the LoginInfo (null when signed out)
 * under "login".
 */
public class RefreshUserInfoWorker {
    public static void start(Context context, LoginInfo login) {
        Intent intent = new Intent("com.gartaza.extrafax.refresh_login");
        // A null login is sent as it is, and receivers read it as signed out.
        intent.putExtra("login", login);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
