// Stand-in for the document scanner's PDF screen (com.solomon.scannerlib, not served by any
// registry), which the app opens as a viewer or to re-scan a PDF. Written from the project's
// callers.
package com.solomon.scannerlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.util.ArrayList;

/**
 * With "isUseAsViewer" it shows nothing and finishes with RESULT_CANCELED (nothing changed).
 * Otherwise it re-scans the PDF in "pdf": from its stored page images in "images" (ArrayList of
 * paths) when given, else from the PDF's own pages, onto pages of "pageWidth"/"pageHeight" (mm),
 * grey when "isBlackAndWhite". The old PDF and images are left as they are. Returns RESULT_OK with
 * the extras listed in ScanWriter ("pdf" the new PDF, "images", "name", "status" = "CHANGED"), or
 * RESULT_CANCELED when no page could be read. ("isDetect", edge detection, does nothing here.)
 */
public class PdfActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("isUseAsViewer", false)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        String pdf = getIntent().getStringExtra("pdf");
        ScanWriter writer = new ScanWriter(this);
        try {
            if (images != null && !images.isEmpty()) {
                for (String path : images) {
                    writer.addImage(path);
                }
            } else if (pdf != null && new File(pdf).exists()) {
                addPdfPages(writer, new File(pdf));
            }
            if (writer.pageCount() > 0) {
                setResult(RESULT_OK, writer.finish("CHANGED"));
            } else {
                writer.discard();
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            Log.e("PdfActivity", "scan not written", e);
            writer.discard();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Renders each page of the PDF (at 100 dpi) and adds it. */
    private static void addPdfPages(ScanWriter writer, File pdf) throws Exception {
        PDDocument document = PDDocument.load(pdf);
        try {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                Bitmap bitmap = renderer.renderImageWithDPI(i, 100);
                writer.addPage(bitmap);
                bitmap.recycle();
            }
        } finally {
            document.close();
        }
    }
}
