/*
 * Keeps one PdfLibrary for the whole process, created eagerly with the class, so every caller of
 * getLibrary shares its init state.
 */
package pdf;

/**
 * Holds the app's PDF library.
 */
public class PdfLibraryManager {
    static final PdfLibraryManager instance = new PdfLibraryManager();
    final PdfLibrary library = new PdfLibrary();

    public static PdfLibraryManager getInstance() {
        return instance;
    }

    public PdfLibrary getLibrary() {
        return library;
    }
}
