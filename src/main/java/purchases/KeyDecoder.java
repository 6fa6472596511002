/*
 * Passes the context and the text straight to PackageKeyHelper.applyPackageKey and returns its
 * result unchanged.
 */
package purchases;

import android.content.Context;

import app.fax.PackageKeyHelper;

/**
 * Another name for PackageKeyHelper.applyPackageKey.
 */
public class KeyDecoder {
    public static String decode(Context context, String text) {
        return PackageKeyHelper.applyPackageKey(context, text);
    }
}
