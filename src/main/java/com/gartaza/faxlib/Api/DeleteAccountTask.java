/*
 * Posts {"token": token} to /user/delete and converts the data element; a refused call surfaces as
 * the ServerException ApiClient.post throws.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

/**
 * Deletes the account of the given session token; the service answers a fresh account for the
 * device.
 */
public class DeleteAccountTask extends ServerTask<String, DeleteAccountResult> {
    public DeleteAccountTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    DeleteAccountResult call(String token) throws Exception {
        return ApiClient.post(context, "/user/delete", ApiClient.fields("token", token), DeleteAccountResult.class);
    }
}
