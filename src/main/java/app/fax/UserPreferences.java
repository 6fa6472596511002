/*
 * Reads a UserSettings from SharedPreferences through load, lets the full name be set, and writes
 * everything back with save; changes reach the preferences only when save runs.
 */
package app.fax;

import android.content.SharedPreferences;

/**
 * UserSettings under the names the settings screen uses.
 */
public class UserPreferences {
    final UserSettings settings;

    UserPreferences(UserSettings settings) {
        this.settings = settings;
    }

    public static UserPreferences load(SharedPreferences pref) {
        return new UserPreferences(UserSettings.fromPreferences(pref));
    }

    public void setFullName(String fullName) {
        settings.setYourName(fullName);
    }

    public void save(SharedPreferences pref) {
        settings.saveTo(pref);
    }
}
