/*
 * Opens the file through a UTF-8 BufferedReader and drops a leading U+FEFF character, so the first
 * CSV field does not start with it.
 */
package fax.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Opens a text file (the CSV import) as UTF-8, without a leading byte order mark.
 */
public class FileReaderUtils {
    /** The reader, or null when the file cannot be opened. */
    public static Reader openReader(File file) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            // mark(1) lets one character be read and taken back. For an empty file, read returns
            // -1, which is not U+FEFF, so the reader is simply reset.
            reader.mark(1);
            if (reader.read() != '\uFEFF') {
                reader.reset();
            }
            return reader;
        } catch (IOException e) {
            return null;
        }
    }
}
