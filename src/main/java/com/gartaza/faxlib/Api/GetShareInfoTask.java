/*
 * Posts {"userId": userId} to /user/share and converts the data element to ShareInfo; service
 * errors surface as the ServerException ApiClient.post throws.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;

/**
 * Takes the user id.
 */
public class GetShareInfoTask extends ServerTask<String, ShareInfo> {
    public GetShareInfoTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    ShareInfo call(String userId) throws Exception {
        return ApiClient.post(context, "/user/share", ApiClient.fields("userId", userId), ShareInfo.class);
    }
}
