/*
 * Checks PermissionHandler: a permission not yet held is asked of the activity and answered later
 * through handleResult, which only accepts its own request code, while one already held runs
 * onGranted at once.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHandlerTest {
    /**
     * Filled in order by the requests' onGranted and cancel, so positions show which call came
     * first.
     */
    final List<String> outcomes = new ArrayList<>();

    PermissionRequest request(Activity activity, String permission) {
        return new PermissionRequest(activity, new String[]{permission}) {
            @Override
            public void onGranted() {
                outcomes.add("granted");
            }

            @Override
            public void cancel() {
                outcomes.add("refused");
            }
        };
    }

    @Test
    public void askedPermissionsAnswerTheirRequestAndGrantedOnesRunAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHandler handler = new PermissionHandler(activity);

        handler.request(request(activity, Manifest.permission.CAMERA));
        // The request code recorded here is the one handleResult must match.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(outcomes.isEmpty());
        // A different request code is refused with false and calls neither outcome.
        assertFalse(handler.handleResult(asked.requestCode + 1, asked.requestedPermissions, new int[]{0}));
        assertTrue(handler.handleResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals("refused", outcomes.get(0));

        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is now held, so no request is made and onGranted runs at once.
        handler.request(request(activity, Manifest.permission.CAMERA));
        assertEquals("granted", outcomes.get(1));
    }
}
