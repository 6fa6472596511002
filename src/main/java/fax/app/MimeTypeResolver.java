/*
 * Works out a file's MIME type from its content provider, falling back to its extension.
 */
package fax.app;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a picked or shared file.
 */
public class MimeTypeResolver {
    /**
     * What the content provider reports, else the type of the URI's extension; null when neither
     * is known.
     */
    public static String getMimeType(Context context, Uri uri) {
        // Only content URIs are asked of the provider; a file URI, or a provider that answers
        // null, falls through to the extension.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                return type;
            }
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        // Lower-cased with a fixed locale, so "REPORT.PDF" matches "pdf" whatever the device
        // language; an unknown extension yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
}
