// Part of the stand-in for the document scanner (com.solomon.scannerlib), which no registry serves:
// the shared page and PDF writing of CameraActivity, ImagesActivity and PdfActivity.
package com.solomon.scannerlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Builds one scan: each added picture is fitted onto a white page of the requested size, the page
 * is kept as a JPEG page image and drawn into a PDF (pdfbox-android, which also runs on the
 * Robolectric host, where android.graphics.pdf has no native side).
 *
 * Extras read from the starting intent: "pageWidth", "pageHeight" (millimetres, any number type;
 * A4 when absent), "isBlackAndWhite" (grey pages), "isExtStorage" (write to the external cache).
 *
 * Result extras (what the app's scan result reader must read):
 * "pdf"    String, absolute path of the PDF made;
 * "images" ArrayList of String, absolute paths of its page images, one per page, in page order;
 * "name"   String, the scan's name (the PDF's file name without ".pdf");
 * "status" String, only from PdfActivity's re-scan: "CHANGED" (a new PDF replaces the old one).
 * The files are the caller's to keep or delete.
 */
final class ScanWriter {

    static final String EXTRA_PDF = "pdf";
    static final String EXTRA_IMAGES = "images";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_STATUS = "status";

    private static final float POINTS_PER_MM = 72f / 25.4f;
    /** Resolution of the page images. */
    private static final int IMAGE_DPI = 100;

    private final File dir;
    private final String name;
    private final boolean blackAndWhite;
    private final float pageWidthPt;
    private final float pageHeightPt;
    private final int pageWidthPx;
    private final int pageHeightPx;
    private final PDDocument document = new PDDocument();
    private final ArrayList<String> images = new ArrayList<String>();

    ScanWriter(Activity activity) {
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        File base = extras.getBoolean("isExtStorage", false) && activity.getExternalCacheDir() != null
                ? activity.getExternalCacheDir() : activity.getCacheDir();
        dir = new File(base, "scanner");
        dir.mkdirs();
        name = "scan_" + System.currentTimeMillis();
        blackAndWhite = extras.getBoolean("isBlackAndWhite", false);
        float widthMm = millimetres(extras, "pageWidth", 210f);
        float heightMm = millimetres(extras, "pageHeight", 297f);
        pageWidthPt = widthMm * POINTS_PER_MM;
        pageHeightPt = heightMm * POINTS_PER_MM;
        pageWidthPx = Math.round(widthMm / 25.4f * IMAGE_DPI);
        pageHeightPx = Math.round(heightMm / 25.4f * IMAGE_DPI);
    }

    private static float millimetres(Bundle extras, String key, float absent) {
        Object value = extras.get(key);
        return value instanceof Number && ((Number) value).floatValue() > 0
                ? ((Number) value).floatValue() : absent;
    }

    int pageCount() {
        return images.size();
    }

    /** Adds the picture in a file as a page; false when the file is no readable picture. */
    boolean addImage(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        // read no more pixels than the page image holds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= pageWidthPx
                && bounds.outHeight / (options.inSampleSize * 2) >= pageHeightPx) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = decode(path, options);
        if (picture == null) {
            return false;
        }
        addPage(picture);
        picture.recycle();
        return true;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        if (!new File(path).isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Adds a page with the picture fitted and centred on it; a null picture gives a blank page. */
    void addPage(Bitmap picture) throws IOException {
        Bitmap page = Bitmap.createBitmap(pageWidthPx, pageHeightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        if (picture != null) {
            float scale = Math.min(pageWidthPx / (float) picture.getWidth(),
                    pageHeightPx / (float) picture.getHeight());
            float w = picture.getWidth() * scale;
            float h = picture.getHeight() * scale;
            float left = (pageWidthPx - w) / 2;
            float top = (pageHeightPx - h) / 2;
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (blackAndWhite) {
                ColorMatrix grey = new ColorMatrix();
                grey.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(grey));
            }
            canvas.drawBitmap(picture, null, new RectF(left, top, left + w, top + h), paint);
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        page.recycle();
        File imageFile = new File(dir, name + "_" + (images.size() + 1) + ".jpg");
        OutputStream out = new FileOutputStream(imageFile);
        try {
            jpeg.writeTo(out);
        } finally {
            out.close();
        }
        images.add(imageFile.getAbsolutePath());

        PDPage pdfPage = new PDPage(new PDRectangle(pageWidthPt, pageHeightPt));
        document.addPage(pdfPage);
        PDPageContentStream content = new PDPageContentStream(document, pdfPage);
        try {
            content.drawImage(JPEGFactory.createFromByteArray(document, jpeg.toByteArray()),
                    0, 0, pageWidthPt, pageHeightPt);
        } finally {
            content.close();
        }
    }

    /** Writes the PDF and returns the result extras; status may be null. */
    Intent finish(String status) throws IOException {
        File pdf = new File(dir, name + ".pdf");
        try {
            document.save(pdf);
        } finally {
            document.close();
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_PDF, pdf.getAbsolutePath());
        result.putStringArrayListExtra(EXTRA_IMAGES, images);
        result.putExtra(EXTRA_NAME, name);
        if (status != null) {
            result.putExtra(EXTRA_STATUS, status);
        }
        return result;
    }

    /** Drops an unfinished scan and its page images. */
    void discard() {
        try {
            document.close();
        } catch (IOException e) {
            // nothing was written
        }
        for (String image : images) {
            new File(image).delete();
        }
    }
}
