/*
 * Builds intents for the app's store page and decides when to ask the user for a rating.
 * showIfNeeded keeps a call count and a done flag in the default preferences. On every
 * PROMPT_AFTER-th call it shows a dialog whose "now" and "never" buttons set the flag, after which
 * it never counts again. openStorePage picks the store app or a browser from the app config.
 */
package fax.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's store page, and the prompt to rate it there.
 */
public class RateUsIntents {
    static final Logger LOG = LoggerFactory.getLogger(RateUsIntents.class);

    /** Calls of showIfNeeded before the prompt shows (again after "Later"). */
    static final int PROMPT_AFTER = 5;
    /**
     * Counts the calls since the prompt last showed; it is reset to 0 when the prompt shows.
     */
    static final String PREF_COUNT = "pref_rate_us_count";
    /** Set once the user rated or declined: no prompt any more. */
    static final String PREF_DONE = "pref_rate_us_done";

    /** The app's page in the store app. */
    public static Intent createAppIntent(Context context) {
        // The market scheme needs a store app; without one, startActivity throws, and
        // openStorePage catches that.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /** The app's store page in a browser. */
    public static Intent createBrowserIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }

    /**
     * Counts the call; on the PROMPT_AFTER-th one asks the user to rate the app, unless the user
     * already rated or declined. "Later" starts the count again.
     */
    public static void showIfNeeded(final Activity activity) {
        // A missing or finishing activity neither counts nor shows, since a dialog can't be shown
        // on it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean(PREF_DONE, false)) {
            return;
        }
        // Example with PROMPT_AFTER at 5: calls one to four store 1 to 4; the fifth reads 4, makes
        // it 5 and shows the prompt.
        int count = preferences.getInt(PREF_COUNT, 0) + 1;
        if (count < PROMPT_AFTER) {
            preferences.edit().putInt(PREF_COUNT, count).apply();
            return;
        }
        // The count is reset before the dialog shows, so dismissing it, or choosing "Later", means
        // five more calls before the next prompt.
        preferences.edit().putInt(PREF_COUNT, 0).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before leaving for the store, so the prompt never comes
                        // back even if the store page fails to open.
                        preferences.edit().putBoolean(PREF_DONE, true).apply();
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.rate_us_later, null)
                .setNegativeButton(R.string.rate_us_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(PREF_DONE, true).apply();
                    }
                })
                .show();
    }

    /**
     * The store app for store type "H", a browser otherwise (as the settings' rate row does).
     */
    static void openStorePage(Activity activity) {
        try {
            // equalsIgnoreCase accepts "h" too; a null store type goes to the browser.
            if ("H".equalsIgnoreCase(AppConfig.getInstance().getConfig().getStoreType())) {
                activity.startActivity(createAppIntent(activity));
            } else {
                activity.startActivity(createBrowserIntent(activity));
            }
        } catch (Exception e) {
            // Only the message is logged; the user sees nothing when no app can open the page.
            LOG.error("open store page: {}", e.getMessage());
        }
    }
}
