/*
 * fetchUserSettings parses the /user/settings reply into this with Gson.
 */
package com.gartaza.faxlib.Api;

/**
 * The user's settings on the service. deleteAccountEnabled is false while a job is still being
 * sent.
 */
public class UserSettings {
    public boolean deleteAccountEnabled;
    public UserInfo userInfo;
    public FaxSettings faxSettings;
}
