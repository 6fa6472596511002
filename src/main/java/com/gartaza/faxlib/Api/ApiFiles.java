/*
 * Maps cover page ids and records to their local files through RecordFiles.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

import java.io.File;

/**
 * RecordFiles under the names the job details use.
 */
public class ApiFiles {
    /**
     * The thumbnail of the cover page with this id; a file that does not exist when the list lacks
     * it.
     */
    public static File coverPageFile(Context context, RecordList list, String coverPageId) {
        // A null list or null records go straight to the fallback path; otherwise the first record
        // whose id equals coverPageId wins, by linear search.
        if (list != null && list.records != null) {
            for (Record record : list.records) {
                if (record.id.equals(coverPageId)) {
                    return RecordFiles.getThumbnail(context, record);
                }
            }
        }
        // The fallback is the fixed path filesDir/coverpages/none, which callers can test with
        // exists().
        return new File(new File(context.getFilesDir(), "coverpages"), "none");
    }

    /** The cover page's HTML template. */
    public static File recordFile(Context context, Record record) {
        return RecordFiles.getTemplateFile(context, record);
    }
}
