/*
 * Builds site links from the API base URL, a page path and the user's details as query parameters.
 */
package fax.app;

import android.content.Context;
import android.net.Uri;

import com.gartaza.faxlib.Api.ApiClient;

/**
 * Pages of the fax service's web site for the user: the monthly plan offer and the FAQ, each told
 * the user's name, email and id.
 */
public class UrlBuilder {
    public static Uri buildMonthlyPlanUrl(Context context, String fullName, String email, String userId) {
        return build("monthly-plan", fullName, email, userId);
    }

    public static Uri buildFaqUrl(Context context, String fullName, String email, String userId) {
        return build("faq", fullName, email, userId);
    }

    static Uri build(String page, String fullName, String email, String userId) {
        // The page is appended as a path segment, and Uri.Builder encodes each parameter; a null
        // name or email is sent as an empty value.
        return Uri.parse(ApiClient.getBaseUrl()).buildUpon()
                .appendPath(page)
                .appendQueryParameter("name", fullName == null ? "" : fullName)
                .appendQueryParameter("email", email == null ? "" : email)
                .appendQueryParameter("userId", userId)
                .build();
    }
}
