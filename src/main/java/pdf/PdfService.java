package pdf;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * The app's PDF engine (pdfbox-android): password checks and removal, page counts, page images.
 */
public class PdfService {
    private static final PdfService instance = new PdfService();
    private final PdfEngine engine = new PdfEngine();

    public static PdfService getInstance() {
        return instance;
    }

    /**
     * Loads pdfbox's resources (fonts, glyph lists) that rendering needs; once, at start.
     */
    public static void init(Context context) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    public PdfEngine getEngine() {
        return engine;
    }

    public PdfEngine getStore() {
        return getEngine();
    }
}
