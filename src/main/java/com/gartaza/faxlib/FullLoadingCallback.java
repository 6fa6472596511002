/*
 * Delivers the result of a setup-data load started by reloadData: the first value goes to the
 * caller's onLoaded, and a failure shows a retry-or-cancel dialog. Retry calls reloadData again
 * with the same callback and flag, so the caller keeps waiting on one callback across attempts;
 * cancel calls its onCancel.
 */
package com.gartaza.faxlib;

import android.content.DialogInterface;
import android.util.Log;

import com.gartaza.faxlib.Api.ApiException;

import fax.app.DialogHelper;
import fax.app.InvalidFileException;

import app.fax.ExceptionMessages;
import core.FaxSetupData;
import app.fax.ResourceIds;

class FullLoadingCallback extends io.reactivex.observers.DisposableObserver<FaxSetupData> {
    final CreateFaxJobActivity activity;
    final FaxJobLoadCallback<FaxSetupData> callback;
    final boolean forceReload;

    FullLoadingCallback(CreateFaxJobActivity activity, FaxJobLoadCallback<FaxSetupData> callback, boolean forceReload) {
        this.activity = activity;
        this.callback = callback;
        this.forceReload = forceReload;
    }


    /**
     * Nothing to do on completion; the spinner is dismissed by reloadData's doFinally.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(FaxSetupData data) {
        Log.d("CreFa", "fullLoadingData finish");
        callback.onLoaded(data);
    }

    /**
     * The message defaults to the generic loading error; an InvalidFileException shows its own
     * text and an ApiException is turned into a message by ExceptionMessages.
     */
    @Override
    public void onError(Throwable t) {
        Log.d("CreFa", "fullLoadingData error");
        CreateFaxJobActivity.logger.error(t.getLocalizedMessage());
        String message = activity.getString(ResourceIds.loadingError);
        if (t instanceof InvalidFileException) {
            message = t.getMessage();
        } else if (t instanceof ApiException) {
            message = ExceptionMessages.getErrorMessage((ApiException) t);
        }
        DialogHelper.showChoiceDialog(activity, "", message, DialogHelper.ButtonType.RETRY_CANCEL,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.reloadData(forceReload, callback);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                });
    }
}
