/*
 * Each method builds an anonymous ServerTask whose progress is an ApiTask named after the call,
 * sets the caller's callback where there is one, and executes the task at once. The network post
 * runs on the background thread, and results come back wrapped in an ApiResponse. createUser also
 * stores the new Account in SessionManager before the callback runs, so readers of the session see
 * it from then on.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;
import android.provider.Settings;

import fax.app.SessionManager;
import model.Account;

/**
 * The user's account on the fax service. Callbacks run on the main thread.
 */
public class UserService {

    /**
     * Creates a new user for this device (it starts with the service's free credits) and stores
     * it as the session's account.
     */
    public static void createUser(final Context context, ApiCallback<Account> callback) {
        ServerTask<Void, Account> task = new ServerTask<Void, Account>(context, new ApiTask("createUser")) {
            @Override
            Account call(Void param) throws Exception {
                // The service receives this device's id and the platform name, and the reply is
                // parsed as UserInfo.
                UserInfo info = ApiClient.post(context, "/user/create", ApiClient.fields("deviceId", deviceId(context), "platform", "android"), UserInfo.class);
                Account account = Account.fromUserInfo(info);
                // Stored on the background thread, before onPostExecute hands the account to the
                // callback.
                SessionManager.setAccount(account);
                return account;
            }
        };
        task.setCallback(callback);
        task.execute();
    }

    /**
     * Tells the service that this device's user allowed storage access; the outcome is only
     * logged.
     */
    public static void reportStorageAccess(final Context context) {
        // No callback is set, so when the post ends only the progress is dismissed.
        new ServerTask<Void, Void>(context, new ApiTask("reportStorageAccess")) {
            @Override
            Void call(Void param) throws Exception {
                ApiClient.post(context, "/user/storage-access", ApiClient.fields("deviceId", deviceId(context)));
                return null;
            }
        }.execute();
    }

    public static void fetchUserSettings(final Context context, final String token, ApiCallback<UserSettings> callback) {
        ServerTask<Void, UserSettings> task = new ServerTask<Void, UserSettings>(context, new ApiTask("fetchUserSettings")) {
            @Override
            UserSettings call(Void param) throws Exception {
                return ApiClient.post(context, "/user/settings", ApiClient.fields("token", token), UserSettings.class);
            }
        };
        task.setCallback(callback);
        task.execute();
    }

    /**
     * Stores email, fullName, pageSize and pushToken of userInfo; answers the account as stored.
     */
    public static void updateUserInfo(final Context context, final String token, final UserInfo userInfo, ApiCallback<UserInfo> callback) {
        ServerTask<Void, UserInfo> task = new ServerTask<Void, UserInfo>(context, new ApiTask("updateUserInfo")) {
            @Override
            UserInfo call(Void param) throws Exception {
                // The wrapper gives the JSON body the keys token and userInfo, the latter holding
                // the whole UserInfo.
                UpdateBody body = new UpdateBody();
                body.token = token;
                body.userInfo = userInfo;
                return ApiClient.post(context, "/user/update", body, UserInfo.class);
            }
        };
        task.setCallback(callback);
        task.execute();
    }

    static class UpdateBody {
        String token;
        UserInfo userInfo;
    }

    /**
     * ANDROID_ID from Settings.Secure identifies this device to /user/create and
     * /user/storage-access.
     */
    static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
