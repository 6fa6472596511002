/*
 * Wraps PdfBox-Android's resource loading in two steps: init stores a context, then initialize
 * passes it to PDFBoxResourceLoader and reports whether the loader is ready.
 */
package pdf;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * The PDF library the app uses (PdfBox-Android): init keeps the application context, initialize
 * loads the library's resources from it.
 */
public class PdfLibrary {
    Context context;

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held. init must run before initialize, or initialize passes a null context.
        this.context = context.getApplicationContext();
    }

    public Boolean initialize() {
        PDFBoxResourceLoader.init(context);
        return PDFBoxResourceLoader.isReady();
    }

    public String getName() {
        return "PdfBox-Android";
    }

    public String getVersion() {
        return "2.0.27.0";
    }
}
