/*
 * Stores scanned images and their PDF by passing them straight on to FileAttacher.
 */
package util;

import android.content.Context;

import java.io.File;
import java.util.List;

import fax.app.FileAttacher;

/**
 * FileAttacher.attachFiles under the name the document rows use.
 */
public class ScanImageStore {
    public static void save(List<File> images, File pdf, Context context, String key) {
        // Arguments are passed in the same order; nothing is added and nothing is returned.
        FileAttacher.attachFiles(images, pdf, context, key);
    }
}
