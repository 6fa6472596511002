/*
 * Deletes everything inside a folder, depth first, recursing into subfolders before removing them.
 */
package util;

import java.io.File;

/**
 * Empties a folder (temporary files), keeping the folder itself.
 */
public class FileCleaner {
    /**
     * A null argument, a plain file or an unreadable folder gives a null listing, and nothing
     * happens.
     */
    public static void clean(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A subfolder is emptied first because File.delete removes only an empty
                // directory.
                clean(file);
            }
            file.delete();
        }
    }
}
