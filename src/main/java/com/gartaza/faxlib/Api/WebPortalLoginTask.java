/*
 * Posts WebPortalLoginParams to /portal/link in the background and hands the parsed
 * WebPortalLoginResult, which holds the link, to the callback.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

public class WebPortalLoginTask extends ServerTask<WebPortalLoginParams, WebPortalLoginResult> {
    public WebPortalLoginTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    WebPortalLoginResult call(WebPortalLoginParams params) throws Exception {
        return ApiClient.post(context, "/portal/link", params, WebPortalLoginResult.class);
    }
}
