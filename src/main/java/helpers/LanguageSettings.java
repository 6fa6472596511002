/*
 * Reads the chosen app language from the default shared preferences.
 */
package helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app language chosen for the app, kept in the default preferences under "pref_language" as
 * a language tag such as "zh-TW". Nothing in the app writes it yet.
 */
public class LanguageSettings {
    public static final String KEY = "pref_language";

    /** The stored language tag, or null when none is set. */
    public static String getLanguageTag(Context context) {
        // Returns null, not an empty tag, when the key was never written, so callers must handle
        // null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
    }
}
