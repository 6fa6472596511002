/*
 * Wraps one lazily built ProgressDialog: prepare creates it once, show and setProgress prepare
 * first, and dismiss acts only on a showing dialog, so the calls can come in any order.
 */
package com.gartaza.faxlib.Api;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message, shown while a call or a long piece of work runs.
 */
public class FaxNumbersRequest implements ProgressHandler, ApiSession {
    final Context context;
    final String message;
    ProgressDialog dialog;

    public FaxNumbersRequest(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public FaxNumbersRequest(Context context, int messageId) {
        this(context, context.getString(messageId));
    }

    @Override
    public void prepare() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            // Not cancelable, so only dismiss closes it.
            dialog.setCancelable(false);
        }
    }

    @Override
    public void show() {
        prepare();
        // A second show while the dialog is visible does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void display() {
        show();
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void setProgress(int value, int max) {
        prepare();
        // The dialog is indeterminate, so progress goes into the message text. Example: value 1,
        // max 3 gives 100 / 3 = 33 and the text "<message> 33%"; max 0 shows 0% instead of
        // dividing by zero.
        dialog.setMessage(String.format("%s %d%%", message, max > 0 ? value * 100 / max : 0));
    }

    /**
     * Readies the dialog without showing it: the job list makes one that it never dismisses.
     */
    public void load() {
        prepare();
    }

    /** show under the name the job details use. */
    public void showProgress() {
        show();
    }
}
