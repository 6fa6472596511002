/*
 * Creates the notification channels at launch. On Android 8 and later, a notification posted to a
 * missing channel is not shown.
 */
package helpers;

import android.app.Activity;

import app.fax.NotificationHelper;

/**
 * Start-up work of the launcher: the notification channel that push notifications post to.
 */
public class AppInitializer {
    public static void init(Activity activity) {
        NotificationHelper.createNotificationChannels(activity);
    }
}
