/*
 * Retry button of the load-failure dialog; it reruns refreshAllData with the refresh flag of the
 * load that failed.
 */
package app.fax;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener
{
    final FullLoadCallback callback;
    RetryClickListener(FullLoadCallback cb)
    {
        this.callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.callback.fragment.refreshAllData(this.callback.refresh);
    }
}
