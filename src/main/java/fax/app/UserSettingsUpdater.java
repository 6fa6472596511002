/*
 * Sends a profile update to the service and, once the service takes it, replaces the stored
 * session account with the service's answer. A Request captures the account's token and profile
 * when it is made. update sends either that profile or another one under the same token, and
 * updateUserInfo sends the captured one. createSettings and buildUpdateData are other names for
 * createRequest.
 */
package fax.app;

import android.content.Context;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.UserInfo;
import com.gartaza.faxlib.Api.UserService;

import model.Account;

/**
 * Sends the user's profile (email, name, page size, push token) to the service and stores the
 * account it answers with. The callback always gets a Boolean: true once the service took the
 * update, false with the error otherwise.
 */
public class UserSettingsUpdater {

    /** Whose update it is (the session token) and the profile as it stands. */
    public static class Request {
        final String token;
        final UserInfo userInfo;

        Request(String token, UserInfo userInfo) {
            this.token = token;
            this.userInfo = userInfo;
        }
    }

    public static Request createRequest(Account account) {
        // The token and profile are read from the account now, so a request made before a new
        // session token was set still carries the old one.
        return new Request(account.getToken(), account.getUserInfo());
    }

    /** Sends userInfo as the profile of the request's account. */
    public static void update(Context context, Request request, UserInfo userInfo, final ApiCallback<Boolean> callback) {
        // The request supplies only the token; the profile sent is the userInfo argument.
        UserService.updateUserInfo(context, request.token, userInfo, new ApiCallback<UserInfo>() {
            @Override
            public void onResult(ApiResponse<UserInfo> response) {
                if (!response.isSuccess()) {
                    // On failure the service's error is passed on with false, and the stored
                    // account is left alone.
                    callback.onResult(new ApiResponse<Boolean>(false, response.getError()));
                    return;
                }
                // The stored account is replaced before the callback, so a caller that reads the
                // session in the callback sees the update.
                SessionManager.setAccount(response.getData());
                callback.onResult(new ApiResponse<Boolean>(true));
            }
        });
    }

    public static void updateUserInfo(Context context, Request request, ApiCallback<Boolean> callback) {
        update(context, request, request.userInfo, callback);
    }

    public static Request createSettings(Account account) {
        return createRequest(account);
    }

    public static Request buildUpdateData(Account account) {
        return createRequest(account);
    }
}
