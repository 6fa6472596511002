// Stand-in for the document scanner's image editor (com.solomon.scannerlib, not served by any
// registry). Written from the project's caller.
package com.solomon.scannerlib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Makes a PDF of the pictures in "images" (String[] of paths), one page each, in that order,
 * grey when "isBlackAndWhite"; pages are A4 unless "pageWidth"/"pageHeight" (mm) are given. The
 * given pictures are left as they are. Returns RESULT_OK with the extras listed in ScanWriter
 * ("pdf", "images", "name"), or RESULT_CANCELED when no picture could be read.
 */
public class ImagesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] paths = getIntent().getStringArrayExtra("images");
        ScanWriter writer = new ScanWriter(this);
        try {
            if (paths != null) {
                for (String path : paths) {
                    if (!writer.addImage(path)) {
                        Log.w("ImagesActivity", "not a picture: " + path);
                    }
                }
            }
            if (writer.pageCount() > 0) {
                setResult(RESULT_OK, writer.finish(null));
            } else {
                writer.discard();
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            Log.e("ImagesActivity", "scan not written", e);
            writer.discard();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
