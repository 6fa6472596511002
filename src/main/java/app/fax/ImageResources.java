/*
 * Holds one drawable id from R, the same defaultThumbnail that DrawableIds also copies.
 */
package app.fax;

import com.gartaza.fax886.R;

/**
 * Drawable resource ids read by FaxJobDetailAdapter; each constant is the R entry of the same
 * name.
 */
public final class ImageResources {
    public static final int defaultThumbnail = R.drawable.defaultThumbnail;
}
