/*
 * Posts a VerifyRequest to /purchase/verify on the background thread and hands the parsed
 * VerifyResponse to the callback set on ServerTask.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

/**
 * Has the service verify store purchases and add their credits; a purchase it cannot verify is
 * answered not valid.
 */
public class VerifyTask extends ServerTask<VerifyRequest, VerifyResponse> {
    public VerifyTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    VerifyResponse call(VerifyRequest request) throws Exception {
        return ApiClient.post(context, "/purchase/verify", request, VerifyResponse.class);
    }
}
