/*
 * Picks the settings provider by API level: below 23 (M) the general Settings screen, from 23 on a
 * provider built with this app's package name.
 */
package app.fax;

import android.content.Context;
import android.os.Build;

import core.IntentProvider;

public class IntentProviderFactory {
	public static IntentProvider createSettingsIntentProvider(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return new SettingsIntentProvider();
    }
		return new PackageSettingsIntentProvider(context.getPackageName());
	}
}
