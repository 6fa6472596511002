/*
 * Maps an ISO country code to a bundled flag by building the resource name at run time, for
 * example "TW" to flag_tw. forCode loads a drawable only when getResId found one.
 */
package fax.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Country flags: the drawable named flag_ and the ISO code in lower case (flag_tw).
 */
public class CountryFlags {

    /** The flag's drawable id; 0 when the app has no flag for the country. */
    public static int getResId(Context context, String countryCode) {
        // A null or empty code returns 0 without a lookup, the same value getIdentifier gives for
        // an unknown name.
        if (countryCode == null || countryCode.isEmpty()) {
            return 0;
        }
        // Locale.ROOT keeps the lower-casing the same whatever the device language.
        return context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
    }

    /** The flag, or null when the app has none for the country. */
    public static Drawable forCode(Context context, String countryCode) {
        int resId = getResId(context, countryCode);
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
