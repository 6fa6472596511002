// Stand-in for the document scanner's camera screen (com.solomon.scannerlib, not served by any
// registry; the camera is a device this machine lacks). Written from the project's caller.
package com.solomon.scannerlib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * "Scans" one page at once: a blank white page of the size given in "pageWidth"/"pageHeight" (mm)
 * stands for the photographed page. Returns RESULT_OK with the extras listed in ScanWriter
 * ("pdf", "images", "name"), or RESULT_CANCELED when the files cannot be written.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanWriter writer = new ScanWriter(this);
        try {
            writer.addPage(null);
            setResult(RESULT_OK, writer.finish(null));
        } catch (Exception e) {
            Log.e("CameraActivity", "scan not written", e);
            writer.discard();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
