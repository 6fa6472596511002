/*
 * The one constant is an array resource id (R.array), not a layout id.
 */
package core;

import com.gartaza.fax886.R;

/**
 * String array resource ids read by CreateFaxJobActivity; each constant is the R entry of the same
 * name.
 */
public final class LayoutIds {
    public static final int layoutMain = R.array.layoutMain;
}
