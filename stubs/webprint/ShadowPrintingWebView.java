// Stands in for the host's WebView engine and page renderer, which Robolectric's WebView lacks: a
// Robolectric shadow of WebView, registered for every run of this host
// (src/test/resources/robolectric.properties), that finishes loading each page it is given, as a
// real WebView does, and answers createPrintDocumentAdapter with an adapter that writes the loaded
// page's text (tags and styles left out, lines wrapped) into a PDF with pdfbox-android, in the
// standard font Helvetica, referenced by name as the standard 14 fonts are.
package webprint;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.text.Html;
import android.webkit.WebView;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets WebView loading and printing run under Robolectric. Every load reports success at once, and
 * the print adapter renders only the page's plain text, not its layout.
 */
@Implements(WebView.class)
public class ShadowPrintingWebView extends ShadowWebView {
    static final float FONT_SIZE = 11, LEADING = 14, MARGIN = 40;
    String html = "";

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        html = data;
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        try {
            // Only file: URLs are read; any other URL loads as an empty page and is still reported
            // as a successful load.
            html = url.startsWith("file:") ? new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            html = "";
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String documentName) {
        final String page = html;
        return new PrintDocumentAdapter() {
            PrintAttributes.MediaSize size;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                                 LayoutResultCallback callback, Bundle extras) {
                size = newAttributes.getMediaSize();
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                                WriteResultCallback callback) {
                try {
                    write(lines(page), size, new FileOutputStream(destination.getFileDescriptor()));
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                    return;
                }
                // All pages are reported written whatever range was asked for, unlike a real
                // WebView adapter, which writes the requested pages.
                callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
            }
        };
    }

    /** The page's text, a line for each block, line break, table row and cell, wrapped at 90 characters. */
    static List<String> lines(String html) {
        String blocks = html.replaceAll("(?is)<(head|style|script)\\b.*?</\\1>", "")
                .replaceAll("(?i)</?(br|tr|td|th|li|h\\d)\\b[^>]*>", "<br>");
        List<String> lines = new ArrayList<>();
        for (String line : Html.fromHtml(blocks, Html.FROM_HTML_MODE_LEGACY).toString()
                .replaceAll("(.{1,90})(\\s+|$)", "$1\n").split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Pages of the size given, each showing as many lines as fit, in Helvetica (WinAnsi encoding). */
    static void write(List<String> lines, PrintAttributes.MediaSize size, OutputStream out) throws IOException {
        float width = size.getWidthMils() * 72 / 1000f, height = size.getHeightMils() * 72 / 1000f;
        int perPage = (int) ((height - 2 * MARGIN) / LEADING);
        COSDictionary font = new COSDictionary();
        font.setItem(COSName.TYPE, COSName.FONT);
        font.setItem(COSName.SUBTYPE, COSName.TYPE1);
        font.setName(COSName.BASE_FONT, "Helvetica");
        font.setItem(COSName.ENCODING, COSName.WIN_ANSI_ENCODING);
        COSDictionary fonts = new COSDictionary();
        fonts.setItem("F1", font);
        COSDictionary resources = new COSDictionary();
        resources.setItem(COSName.FONT, fonts);
        try (PDDocument document = new PDDocument()) {
            for (int first = 0; first == 0 || first < lines.size(); first += perPage) {
                StringBuilder text = new StringBuilder("BT /F1 " + FONT_SIZE + " Tf " + LEADING + " TL "
                        + MARGIN + " " + (height - MARGIN) + " Td\n");
                for (String line : lines.subList(first, Math.min(first + perPage, lines.size()))) {
                    text.append('(').append(line.replaceAll("[()\\\\]", "\\\\$0")
                            .replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?")).append(") '\n");
                }
                PDPage page = new PDPage(new PDRectangle(width, height));
                page.setResources(new PDResources(resources));
                PDStream content = new PDStream(document);
                try (OutputStream stream = content.createOutputStream()) {
                    stream.write(text.append("ET\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                }
                page.setContents(content);
                document.addPage(page);
            }
            document.save(out);
        }
    }
}
