/*
 * Cancel button of the load-failure retry dialog; clicking it leaves the failed load as it is and
 * starts nothing.
 */
package app.fax;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final FullLoadCallback callback;
    CancelClickListener(FullLoadCallback cb)
    {
        this.callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
