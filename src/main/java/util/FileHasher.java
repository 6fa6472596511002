/*
 * Hashes a whole file's bytes with Guava so that equal contents give an equal string.
 */
package util;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A file's content hash (SHA-256, hex), to tell a document already attached.
 */
public class FileHasher {
    /**
     * Returns the SHA-256 as 64 lower-case hex characters. A read failure is rethrown as
     * UncheckedIOException, so callers need not declare IOException.
     */
    public static String hash(File file) {
        try {
            return Files.asByteSource(file).hash(Hashing.sha256()).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
