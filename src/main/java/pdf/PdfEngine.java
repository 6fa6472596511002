/*
 * Opens the PDF file anew with PdfBox on every call and closes it through try-with-resources
 * before returning, so no document is cached. Errors become plain results: false, a fallback page
 * count or a null bitmap, some of them logged.
 */
package pdf;

import android.graphics.Bitmap;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;

/**
 * PDF operations on files by path. A file that cannot be read counts as no pages.
 */
public class PdfEngine {
    static final Logger LOG = LoggerFactory.getLogger(PdfEngine.class);

    PDDocument load(String path, String password) throws IOException {
        // A null password is sent as empty, which opens files that have no user password.
        return PDDocument.load(new File(path), password == null ? "" : password);
    }

    /** Encrypted, whether or not it opens without a password. */
    public boolean isPasswordProtected(String path) {
        // An empty password loads files that have only an owner password, and those are still
        // reported as encrypted.
        try (PDDocument document = load(path, "")) {
            return document.isEncrypted();
        } catch (InvalidPasswordException e) {
            return true;
        } catch (IOException e) {
            LOG.error("cannot read {}: {}", path, e.getMessage());
            // A file that cannot be read is reported as not protected.
            return false;
        }
    }

    /** True when the file opens with this password ("" for none). */
    public boolean open(String path, String password) {
        try (PDDocument document = load(path, password)) {
            // Only the successful load matters, and the document is closed again at once.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes a copy without encryption to out. */
    public boolean removePassword(String path, String password, File out) {
        try (PDDocument document = load(path, password)) {
            // Encryption is dropped in the saved copy. The source file is not written to.
            document.setAllSecurityToBeRemoved(true);
            document.save(out);
            return true;
        } catch (IOException e) {
            LOG.error("cannot remove the password of {}: {}", path, e.getMessage());
            return false;
        }
    }

    public int getPageCount(String path, String password) {
        // A file that cannot be read gives 0 pages.
        return readPageCount(path, password, 0);
    }

    /** The page count, or otherwise when the file cannot be read. */
    public int readPageCount(String path, String password, int otherwise) {
        try (PDDocument document = load(path, password)) {
            return document.getNumberOfPages();
        } catch (IOException e) {
            return otherwise;
        }
    }

    /** One page as an image (72 dpi); null when it cannot be rendered. */
    public Bitmap getBitmap(String path, String password, int page) {
        try (PDDocument document = load(path, password)) {
            // page is zero-based, and PDFRenderer's default scale of 1 gives 72 dpi. An
            // out-of-range page throws a RuntimeException, which the catch below turns into null.
            return new PDFRenderer(document).renderImage(page);
        } catch (IOException | RuntimeException e) {
            LOG.error("cannot render page {} of {}: {}", page, path, e.getMessage());
            return null;
        }
    }
}
