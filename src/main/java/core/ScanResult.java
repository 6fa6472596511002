/*
 * Reads a scanner's result bundle through typed getters. Each call reads the bundle again, so
 * nothing is cached. A missing key gives null for the PDF, an empty list for the images and "" for
 * the texts. The context argument is not kept.
 */
package core;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The scanner's result extras: "pdf" (path of the PDF made), "images" (paths of its page images,
 * in page order), "name" and "status" ("CHANGED" or "DELETED" after a re-scan, else "").
 */
public class ScanResult {
    final Bundle extras;

    public ScanResult(Context context, Bundle extras) {
        // A null bundle is swapped for an empty one, so every getter can read it without a null
        // check and returns its default.
        this.extras = extras == null ? new Bundle() : extras;
    }

    /** Null without a "pdf" extra. */
    public File getPdfFile() {
        String path = extras.getString("pdf");
        return path == null ? null : new File(path);
    }

    public List<File> getImageFiles() {
        List<File> files = new ArrayList<File>();
        ArrayList<String> paths = extras.getStringArrayList("images");
        if (paths != null) {
            for (String path : paths) {
                files.add(new File(path));
            }
        }
        return files;
    }

    public String getStatus() {
        return extras.getString("status", "");
    }

    public String getName() {
        return extras.getString("name", "");
    }
}
