/*
 * Copies the progress colour's resource id from R into a constant.
 */
package app.fax;

import com.gartaza.fax886.R;

/**
 * Colour resource ids read by FavoritesFragment; each constant is the R entry of the same name.
 */
public final class ColorIds {
    public static final int progressColor = R.color.progressColor;
}
