/*
 * Builds an Intent for the system's app-details settings screen of the given package name.
 */
package app.fax;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import core.IntentProvider;

/**
 * The system's details page of one app (its permissions, notifications and storage).
 */
public class PackageSettingsIntentProvider implements IntentProvider {
  final String packageName;

  public PackageSettingsIntentProvider(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public Intent getIntent() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    // NEW_TASK lets the intent be started from a Context that is not an activity, such as the
    // application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }
}
