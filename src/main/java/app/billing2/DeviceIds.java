/*
 * Reads two device identifiers and returns an empty string, never an exception, when either lookup
 * fails. getAndroidId asks the system secure settings for the Android ID. getGsfId queries a
 * content provider for the android_id key and turns the decimal value in the second column into
 * hex.
 */
package app.billing2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceIds {
    static final Logger LOG = LoggerFactory.getLogger(DeviceIds.class);

    public static String getAndroidId(Context context) {
        try {
            String aID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null setting becomes the empty string, so callers never get null.
            if (aID == null) {
                aID = "";
            }
            return aID;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGsfId(Context context) {
        Cursor c = null;
        try {
            Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
            String ID_KEY = "android_id";
            String[] params = { ID_KEY };
            c = context.getContentResolver().query(URI, null, null, params, null);

            // A null cursor throws here and lands in the generic catch. A cursor with no rows or
            // fewer than two columns also yields the empty string.
            if (!c.moveToFirst() || c.getColumnCount() < 2) {
                return "";
            }
            // Column 1 holds a decimal long, so "255" comes out as "ff". A non-numeric value goes
            // to the NumberFormatException branch.
            return Long.toHexString(Long.parseLong(c.getString(1)));
        } catch (NumberFormatException e) {
            LOG.error(e.getMessage());
            return "";
        } catch (Exception e) {
            LOG.error(e.getMessage());
            return "";
        } finally {
            // The cursor is closed in finally, so it is released on the normal return and on every
            // exception path.
            if (c != null) c.close();
        }
    }
}
