/*
 * Returns an empty list when nothing is missing; the page size error always comes before the cover
 * page error.
 */
package app.fax;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user must set before a fax can be made: the page size, and a cover page unless faxes
 * go without one. Each error is the preference key to set.
 */
public class SettingsValidator {
    public static List<String> validate(UserSettings settings) {
        List<String> errors = new ArrayList<>();
        if (settings.getPageSize() == null || settings.getPageSize().isEmpty()) {
            errors.add("pref_page_size");
        }
        // With attachment-only faxes the cover page id is not checked at all; null and empty count
        // alike as missing.
        if (!settings.isAttachmentOnly() && (settings.getCoverPageId() == null || settings.getCoverPageId().isEmpty())) {
            errors.add("pref_cover_page_id");
        }
        return errors;
    }
}
