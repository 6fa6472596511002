/*
 * Checks that UserSettings reads defaults from the app's default SharedPreferences when nothing is
 * saved, and that values written with saveTo come back through a fresh fromPreferences.
 */
package com.gartaza.fax886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fax.UserSettings;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    @Test
    public void defaultsAndSavedValuesComeBackFromTheAppPreferences() {
        // A new application has no saved values here, so the defaults are A4 and attachment only.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        UserSettings settings = UserSettings.fromPreferences(pref);
        assertEquals("a4", settings.getPageSize());
        assertTrue(settings.isAttachmentOnly());

        settings.setPageSize("letter");
        settings.setAttachmentOnly(false);
        settings.saveTo(pref);
        UserSettings again = UserSettings.fromPreferences(pref);
        assertEquals("letter", again.getPageSize());
        assertEquals(false, again.isAttachmentOnly());
    }
}
