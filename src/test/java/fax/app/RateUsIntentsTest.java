/*
 * Checks RateUsIntents.showIfNeeded: it counts calls, shows the rating dialog on the fifth, and
 * after the user declines it shows nothing however often it is called again.
 */
package fax.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RateUsIntentsTest {

    @Test
    public void thePromptComesOnTheFifthOpeningAndNeverAfterTheUserDeclines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Four openings only count; no dialog yet.
        for (int i = 0; i < 4; i++) {
            RateUsIntents.showIfNeeded(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        RateUsIntents.showIfNeeded(activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the decline button posted, so its choice is stored before the next calls.
        ShadowLooper.idleMainLooper();

        // Clears the record of the last dialog, so a null below means none of the ten calls opened
        // a new one.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 10; i++) {
            RateUsIntents.showIfNeeded(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
