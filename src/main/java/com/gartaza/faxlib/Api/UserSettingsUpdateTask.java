package com.gartaza.faxlib.Api;

import android.content.Context;

/**
 * Deletes the account of the given session token; the service answers a fresh account for the
 * device.
 */
public class UserSettingsUpdateTask extends ServerTask<String, UserSettingsUpdateResult> {
    public UserSettingsUpdateTask(Context context, ProgressView progress) {
        super(context, progress);
    }

    @Override
    UserSettingsUpdateResult call(String token) throws Exception {
        return ApiClient.post(context, "/user/delete", ApiClient.fields("token", token), UserSettingsUpdateResult.class);
    }
}
