/*
 * Both files sit in the app's private files directory under coverpages, named by record id: id
 * "abc" gives coverpages/abc.png and coverpages/abc.html.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

import java.io.File;

/**
 * Where a cover page's files are kept; ApiClient.fetchCoverPages stores them.
 */
public class RecordFiles {
    public static File getThumbnail(Context context, Record record) {
        return new File(new File(context.getFilesDir(), "coverpages"), record.id + ".png");
    }

    public static File getTemplateFile(Context context, Record record) {
        return new File(new File(context.getFilesDir(), "coverpages"), record.id + ".html");
    }
}
