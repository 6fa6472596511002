/*
 * Gives the app one PdfService, created eagerly with the class, and through it one PdfEngine that
 * every caller of getEngine shares.
 */
package pdf;

/**
 * The app's PDF engine (pdfbox-android, whose resources PdfLibraryManager's library loads at
 * start): password checks and removal, page counts, page images.
 */
public class PdfService {
    private static final PdfService instance = new PdfService();
    private final PdfEngine engine = new PdfEngine();

    public static PdfService getInstance() {
        return instance;
    }

    public PdfEngine getEngine() {
        return engine;
    }
}
