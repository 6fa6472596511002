/*
 * Posts the CancelRequest as JSON to /faxjobs/cancel and converts the data element into a
 * CancelResult; a refusal surfaces as the ServerException ApiClient.post throws.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

/**
 * Cancels a job's recipients that are not sent yet; their credits go back to the user.
 */
public class CancelTask extends ServerTask<CancelRequest, CancelResult> {
    public CancelTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    CancelResult call(CancelRequest request) throws Exception {
        return ApiClient.post(context, "/faxjobs/cancel", request, CancelResult.class);
    }
}
