/*
 * Base of every service call here: a subclass implements call, and a caller sets the callback and
 * then starts the task with execute. doInBackground turns the result or any thrown exception into
 * one ApiResponse, so a failure reaches the callback instead of ending the background thread.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;
import android.os.AsyncTask;

/**
 * One call to the fax service as an AsyncTask: the progress shows before the call, the call runs
 * in the background, and the callback gets the response on the main thread after the progress is
 * dismissed.
 */
public abstract class ServerTask<P, R> extends AsyncTask<P, Integer, ApiResponse<R>> {
    final Context context;
    final ProgressView progress;
    ApiCallback<R> callback;

    ServerTask(Context context, ProgressView progress) {
        this.context = context;
        this.progress = progress;
    }

    public void setCallback(ApiCallback<R> callback) {
        this.callback = callback;
    }

    /**
     * The call itself; runs in the background.
     */
    abstract R call(P param) throws Exception;

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @SafeVarargs
    @Override
    protected final ApiResponse<R> doInBackground(P... params) {
        try {
            // Only the first parameter is used; with none, call receives null.
            return new ApiResponse<>(call(params.length > 0 ? params[0] : null));
        } catch (Exception e) {
            return new ApiResponse<>(e);
        }
    }

    @Override
    protected void onPostExecute(ApiResponse<R> response) {
        progress.dismiss();
        // With no callback set, the response is dropped.
        if (callback != null) {
            callback.onResult(response);
        }
    }

    /** setCallback under the names the job details and the share card use. */
    public void submit(ApiCallback<R> callback) {
        // Neither submit nor setDelegate starts the task; execute still has to be called.
        setCallback(callback);
    }

    public void setDelegate(ApiCallback<R> callback) {
        setCallback(callback);
    }
}
