/*
 * Renames ScanResult's getters: getFile gives the PDF file (null without one), and getPages gives
 * the page image files, both read straight from the extras.
 */
package core;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.List;

/**
 * ScanResult under the names the compose screen uses.
 */
public class ScannedPdf extends ScanResult {
    public ScannedPdf(Context context, Bundle extras) {
        super(context, extras);
    }

    public File getFile() {
        return getPdfFile();
    }

    public List<File> getPages() {
        return getImageFiles();
    }
}
