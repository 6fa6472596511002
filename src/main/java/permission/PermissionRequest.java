/*
 * Subclasses supply onGranted and may override cancel. PermissionHandler reads the permission
 * list, decides, and calls exactly one of the two.
 */
package permission;

import android.app.Activity;

/**
 * Runtime permissions an action needs: onGranted runs once all are granted, cancel when the user
 * refuses one.
 */
public abstract class PermissionRequest {
    final Activity activity;
    final String[] permissions;

    public PermissionRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Returns the stored array itself, so a change to it changes what a later check asks for.
     */
    public String[] getPermissions() {
        return permissions;
    }

    public abstract void onGranted();

    /** Nothing happens on a refusal unless the request overrides this. */
    public void cancel() {
    }
}
