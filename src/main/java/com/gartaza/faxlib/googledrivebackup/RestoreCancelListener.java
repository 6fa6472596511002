package com.gartaza.faxlib.googledrivebackup;

import android.content.DialogInterface;

/**
 * Cancel of the restore confirmation: nothing is restored.
 */
public class RestoreCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
