/*
 * Copies three drawable ids from R into constants for the listed classes; renaming a drawable file
 * means renaming its constant here.
 */
package app.fax;

import com.gartaza.fax886.R;

/**
 * Drawable resource ids read by FaxJobListAdapter, ListItemBinder; each constant is the R entry of
 * the same name.
 */
public final class ImageIds {
    public static final int iconMulti = R.drawable.iconMulti;
    public static final int iconSingle = R.drawable.iconSingle;
    public static final int statusScheduled = R.drawable.statusScheduled;
}
