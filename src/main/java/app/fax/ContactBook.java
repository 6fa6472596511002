/*
 * A single static hook with an empty body; calling it has no effect.
 */
package app.fax;

/**
 * Called by NotificationHelper before it creates the notification channel; the code gives it no
 * further work.
 */
public class ContactBook {
    public static void prepare() {
    }
}
