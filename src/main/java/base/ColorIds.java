/*
 * Re-exports an app colour resource id so callers in base need not import the app's R class.
 */
package base;

import com.gartaza.fax886.R;

/**
 * Colour resource ids read by OrderableListActivity; each constant is the R entry of the same
 * name.
 */
public final class ColorIds {
    public static final int colorAccent = R.color.colorAccent;
}
