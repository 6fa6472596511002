/*
 * Builds KProgressHUD spinners that cannot be cancelled, dim the background by half and spin at
 * speed 2. Both methods only configure the HUD and return it, so callers must call show()
 * themselves; the second method also sets a label.
 */
package app.fax;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ProgressHudFactory {
    public static KProgressHUD showSpinner(Context context) {
        KProgressHUD progress = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        return progress;
    }

    public static KProgressHUD showSpinnerWithMessage(Context context, String msg) {
        KProgressHUD progress = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        return progress;
    }
}
