/*
 * String resource ids, one a fixed literal and one from the generated R.string class.
 */
package app.fax;

import com.gartaza.fax886.R;

public final class StringIds {
    public static final int stringMain = 2131951621;
    public static final int homeIndicator = R.string.homeIndicator;
}
