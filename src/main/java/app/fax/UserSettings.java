/*
 * Holds the user's fax preferences in memory. fromPreferences reads each value from
 * SharedPreferences with a default, and saveTo writes them back under the same keys in one commit,
 * so a load followed by a save round-trips the values.
 */
package app.fax;

import android.content.SharedPreferences;

public class UserSettings {
    String yourName;
    String from;
    String userId;
    String pageSize;
    String countryCode;
    boolean attachmentOnly;
    String coverPageId;

    /**
     * Missing keys give defaults: empty strings, "a4" for the page size and true for
     * attachmentOnly.
     */
    public static UserSettings fromPreferences(SharedPreferences pref) {
        String yourName = pref.getString("pref_your_name", "");
        pref.getString("pref_email_address", "");
        String userId = pref.getString("pref_user_id", "");
        String pageSize = pref.getString("pref_page_size", "a4");
        String countryCode = pref.getString("pref_country_code", "");
        boolean attachmentOnly = pref.getBoolean("pref_fax_attachment_only", true);
        String from = pref.getString("pref_from", "");
        String coverPageId = pref.getString("pref_cover_page_id", "");

        UserSettings settings = new UserSettings();
        settings.setYourName(yourName);
        settings.setUserId(userId);
        settings.setPageSize(pageSize);
        settings.setCountryCode(countryCode);
        settings.setFrom(from);
        settings.setAttachmentOnly(attachmentOnly);
        settings.setCoverPageId(coverPageId);

        return settings;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCoverPageId() {
        return coverPageId;
    }


    public String getFrom() {
        return from;
    }


    public String getPageSize() {
        return pageSize;
    }

    public boolean isAttachmentOnly() {
        return attachmentOnly;
    }

    /**
     * commit writes synchronously before returning. The email key is not written, so a stored
     * email is left unchanged by a save. A null field passed to putString removes that key, so the
     * next load sees its default, for example "a4" for a null pageSize.
     */
    public void saveTo(SharedPreferences pref) {
        pref
                .edit()
                .putString("pref_your_name", yourName)
                .putString("pref_user_id", userId)
                .putString("pref_page_size", pageSize)
                .putString("pref_country_code", countryCode)
                .putBoolean("pref_fax_attachment_only", attachmentOnly)
                .putString("pref_from", from)
                .putString("pref_cover_page_id", coverPageId)
                .commit();
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCoverPageId(String coverPageId) {
        this.coverPageId = coverPageId;
    }

    public void setAttachmentOnly(boolean attachmentOnly) {
        this.attachmentOnly = attachmentOnly;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setYourName(String yourName) {
        this.yourName = yourName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
