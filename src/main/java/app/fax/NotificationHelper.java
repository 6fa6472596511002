/*
 * Handles notification setup across API levels: opening the system notification settings, checking
 * whether notifications are blocked, and creating the app's single high-importance channel. Each
 * method branches on API 26 (O), where channels exist; below it the channel ID is ignored or, for
 * channel creation, nothing happens.
 */
package app.fax;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Android notification helper
 */
public class NotificationHelper {
  public static String importanceKey = "importance";
  /**
   * The first key is the ID of the channel built in createNotificationChannels.
   */
  public static String[] channelKeys = new String[] {importanceKey, "miscellaneous"};

  public static void openNotificationSettings(Context context, String channelId) {
    Intent intent = new Intent();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // A non-null channelId opens that channel's own page; null falls back to the app-wide page.
      if (channelId != null) intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
      else intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
    } else {
      intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      // Below API 26 the package name and uid go in as plain app_package and app_uid extras
      // instead of the Settings constants.
      intent.putExtra("app_package", context.getPackageName());
      intent.putExtra("app_uid", context.getApplicationInfo().uid);
    }
    context.startActivity(intent);
  }

  public static boolean isNotificationEnabled(Context context, String channelId) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // On API 26 and up only a channel set to IMPORTANCE_NONE counts as disabled; an unknown
      // channel ID returns true, and app-wide blocking is not checked.
      NotificationChannel channel = manager.getNotificationChannel(channelId);
      if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
        return false;
      }
    } else {
      if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
        return false;
      }
    }
    return true;
  }

  public static void createNotificationChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    CharSequence name = context.getString(ResourceIds.notificationChannelName);
    String description = context.getString(ResourceIds.notificationChannelDescription);

    ContactBook.prepare();
    NotificationChannel channel = NotificationChannelFactory.createChannel(importanceKey, name, NotificationManager.IMPORTANCE_HIGH);
    channel.setShowBadge(true);
    channel.setDescription(description);
    channel.enableLights(true);
    channel.setLightColor(Color.RED);
    channel.enableVibration(true);
    // Under Android's vibration pattern format the first value is the wait before vibrating, and
    // after it the values alternate between on and off durations in milliseconds.
    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
    manager.createNotificationChannel(channel);
  }
}
