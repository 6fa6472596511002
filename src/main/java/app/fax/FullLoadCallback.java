/*
 * Final observer of reloadData's chain. A successful LoadResult goes to the fragment's onFullLoad,
 * and the credits are then logged. A failure shows a retry/cancel dialog whose retry button reruns
 * refreshAllData with the same refresh flag.
 */
package app.fax;

import android.content.Context;
import android.util.Log;

import com.gartaza.faxlib.Api.ApiException;

import fax.app.DialogHelper;
import fax.app.InvalidFileException;
import io.reactivex.observers.DisposableObserver;

class FullLoadCallback extends DisposableObserver<LoadResult> {
    final boolean refresh;
    /**
     * The dialog is shown in this context, while the default message is taken from the fragment's
     * own context.
     */
    final Context context;
    final FaxListFragment fragment;

    FullLoadCallback(FaxListFragment fragment, Context ctx, boolean refresh) {
        this.fragment = fragment;
        this.context = ctx;
        this.refresh = refresh;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(LoadResult loadResult) {
        Log.d(FaxListFragment.TAG, "fullLoadingData finish");
        fragment.onFullLoad(loadResult);
        fragment.printCredits();
    }

    /**
     * The message defaults to the load_data_failed string. An InvalidFileException supplies its
     * own message, and an ApiException is mapped through ExceptionMessages.
     */
    @Override
    public void onError(Throwable e) {
        Log.d(FaxListFragment.TAG, "fullLoadingData error");
        FaxListFragment.LOG.error(e.getLocalizedMessage());
        String message = fragment.getContext().getString(ResourceIds.load_data_failed);
        if (e instanceof InvalidFileException) {
            message = e.getMessage();
        } else if(e instanceof ApiException) {
            message = ExceptionMessages.getErrorMessage((ApiException)e);
        }

        DialogHelper.showChoiceDialog(context, "", message, DialogHelper.ButtonType.RETRY_CANCEL,
                new RetryClickListener(this),
                new CancelClickListener(this));
    }
}
