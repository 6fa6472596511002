/*
 * Tracks runtime permission requests for one activity by request code. request checks each
 * permission and runs the request at once when none is missing. Otherwise it stores the request
 * under a fresh code and asks the system for only the missing permissions. The answer arrives
 * later through handleResult, which removes the stored request and calls onGranted or cancel.
 * onPermissionsResult and onRequestPermissionsResult both just forward to handleResult.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks an activity's runtime permissions for PermissionRequests. The activity hands its
 * onRequestPermissionsResult to handleResult, which answers the request it belongs to.
 */
public class PermissionHandler {
    /** Request codes of this handler start here; the system takes codes below 65536. */
    static final int FIRST_CODE = 0x7100;

    final Activity activity;
    /**
     * Requests still waiting for a system answer, keyed by the code they were asked with; each
     * entry is removed when its answer comes.
     */
    final Map<Integer, PermissionRequest> pending = new HashMap<>();
    /**
     * Each request that must ask takes the next code, so two open requests never share one: the
     * first gets 0x7100, the second 0x7101.
     */
    int nextCode = FIRST_CODE;

    public PermissionHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs onGranted at once when everything is granted already; otherwise asks the user for the
     * missing permissions.
     */
    public void request(PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        for (String permission : request.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            request.onGranted();
            return;
        }
        // A code is used up only when a dialog is needed; a request whose permissions are all
        // granted takes none.
        int code = nextCode++;
        pending.put(code, request);
        // Only the missing permissions are asked, so grantResults covers those alone, and
        // permissions already granted never count against the request.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
    }

    /**
     * False for a result this handler did not ask for. Otherwise the request gets onGranted when
     * every permission was granted, else cancel (an empty result is an interrupted dialog: a
     * refusal too).
     */
    public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // The entry is removed rather than read, so a repeated result for the same code finds
        // nothing and returns false.
        PermissionRequest request = pending.remove(requestCode);
        if (request == null) {
            return false;
        }
        // Starting from length > 0 makes an empty array a refusal. Each result is then ANDed in,
        // so one denial among three gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            request.onGranted();
        } else {
            request.cancel();
        }
        return true;
    }

    public boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return handleResult(requestCode, permissions, grantResults);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return handleResult(requestCode, permissions, grantResults);
    }
}
