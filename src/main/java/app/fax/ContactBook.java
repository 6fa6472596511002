package app.fax;

/**
 * Called by NotificationHelper before it creates its channel; this app has nothing to set up
 * there.
 */
final class ContactBook {
  static void prepare() {
  }
}
