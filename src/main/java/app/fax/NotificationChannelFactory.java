/*
 * Wraps the NotificationChannel constructor, which exists only from API 26, so callers must check
 * the level first.
 */
package app.fax;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
  public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
