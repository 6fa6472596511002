/*
 * Holds the camera, image and PDF icon ids as constants, so the compose screen takes them from one
 * place.
 */
package core;

import com.gartaza.fax886.R;

/**
 * Drawable resource ids read by CreateFaxJobActivity; each constant is the R entry of the same
 * name.
 */
public final class IconIds {
    public static final int iconCamera = R.drawable.iconCamera;
    public static final int iconImage = R.drawable.iconImage;
    public static final int iconPdf = R.drawable.iconPdf;
}
