package app.fax;

import android.app.Activity;

/**
 * Exposes the hosting Activity; startForResult takes a PickerResultHandler and returns an int.
 */
public interface ActivityHost {
    int startForResult(PickerResultHandler handler);

    Activity getHostActivity();
}
