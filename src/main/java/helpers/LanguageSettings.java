package helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The language chosen for the app, a tag such as "zh-TW" under pref_language; empty when none is
 * chosen and the system's language applies.
 */
public class LanguageSettings {
    public static String getLanguageTag(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_language", "");
    }
}
