// Stands in for printing a loaded WebView page to a PDF file (the WebView's print adapter and the
// platform's page renderer, which Robolectric's WebView does not have): it writes a one-page PDF
// that carries the document's title, with pdfbox-android.
package webprint;

import android.content.Context;
import android.webkit.WebView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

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
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                PDPageContentStream content = new PDPageContentStream(document, page);
                content.beginText();
                content.setFont(PDType1Font.HELVETICA_BOLD, 18);
                content.newLineAtOffset(56, PDRectangle.A4.getHeight() - 72);
                content.showText(title != null ? title : "");
                content.endText();
                content.close();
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
