/*
 * Fetches the account status through ApiClient.getStatus, so it sends and updates the same
 * updateDeclined flag that fetchOptions uses.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

/**
 * Takes the user id.
 */
public class AccountStatusTask extends ServerTask<String, AccountStatus> {
    public AccountStatusTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    AccountStatus call(String userId) throws Exception {
        return ApiClient.getStatus(context, userId);
    }
}
