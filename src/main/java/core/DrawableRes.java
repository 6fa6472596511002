/*
 * Gives the placeholder drawable id a fixed name outside the generated R class.
 */
package core;

import com.gartaza.fax886.R;

/**
 * Drawable resource ids read by FaxJobAdapter; each constant is the R entry of the same name.
 */
public final class DrawableRes {
    public static final int placeholder = R.drawable.placeholder;
}
