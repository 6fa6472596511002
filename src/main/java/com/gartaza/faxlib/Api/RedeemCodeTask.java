/*
 * Posts RedeemCodeParams to /redeem in the background and hands the parsed account to the callback
 * set on ServerTask.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

public class RedeemCodeTask extends ServerTask<RedeemCodeParams, RedeemCodeResult> {
    public RedeemCodeTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    RedeemCodeResult call(RedeemCodeParams params) throws Exception {
        return ApiClient.post(context, "/redeem", params, RedeemCodeResult.class);
    }
}
