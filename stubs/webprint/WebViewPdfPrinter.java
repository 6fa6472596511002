// Stands in for printing a loaded WebView page to a PDF file (the WebView's print adapter and the
// platform's page renderer, which Robolectric's WebView does not have): it writes a blank one-page
// PDF that carries the document's title in its document information, with pdfbox-android.
package webprint;

import android.content.Context;
import android.webkit.WebView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;

/**
 * Prints the page the view shows into out (A4) and reports the outcome to the callback on the
 * calling (main) thread.
 */
public class WebViewPdfPrinter {
    public interface Callback {
        void onPrinted(File pdf);

        void onFailed(Exception error);
    }

    public static void print(Context context, WebView view, String title, File out, Callback callback) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
        try {
            PDDocument document = new PDDocument();
            try {
                document.addPage(new PDPage(PDRectangle.A4));
                document.getDocumentInformation().setTitle(title);
                out.getParentFile().mkdirs();
                document.save(out);
            } finally {
                document.close();
            }
        } catch (Exception e) {
            callback.onFailed(e);
            return;
        }
        callback.onPrinted(out);
    }
}
