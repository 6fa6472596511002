package fax.app;

import java.io.File;

/**
 * Empties a directory one level deep. A subdirectory is removed only if it is already empty, and
 * the directory itself only once all its entries are gone.
 */
public class CacheCleaner {
    /**
     * Deletes the files in dir, and dir itself once it is empty.
     */
    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
}
