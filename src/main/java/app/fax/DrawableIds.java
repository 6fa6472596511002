/*
 * Copies four drawable resource ids from R into constants, one place for the listed classes to
 * reference them; renaming a drawable file means renaming its constant here.
 */
package app.fax;

import com.gartaza.fax886.R;

/**
 * Drawable resource ids read by FaxJobListAdapter, FaxListFragment, ItemViewBinder; each constant is
 * the R entry of the same name.
 */
public final class DrawableIds {
    public static final int defaultThumbnail = R.drawable.defaultThumbnail;
    public static final int ic_account = R.drawable.ic_account;
    public static final int statusError = R.drawable.statusError;
    public static final int statusOk = R.drawable.statusOk;
}
