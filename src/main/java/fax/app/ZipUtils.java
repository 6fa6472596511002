/*
 * Packs files into one zip archive, streaming each file's bytes into its own entry.
 */
package fax.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Writes the files into a new zip at zipPath, each under its own name.
     */
    public static void zip(File[] files, String zipPath) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                // Only the file name is kept, not its folder, so two files with the same name make
                // putNextEntry fail with a duplicate entry.
                out.putNextEntry(new ZipEntry(file.getName()));
                // Each input is closed after its entry, and the zip is closed when the loop ends
                // or throws.
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; the buffer holds 8 KB.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
