package app.fax;

import android.app.Activity;

/**
 * Exposes the hosting Activity; resolveAction takes a PickerResultHandler and returns an int.
 */
public interface ActivityHost {
    int resolveAction(PickerResultHandler handler);

    Activity getHostActivity();
}
