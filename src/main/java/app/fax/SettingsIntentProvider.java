/*
 * Supplies an intent for the system Settings root screen; FLAG_ACTIVITY_NEW_TASK lets it start
 * from a non-Activity context.
 */
package app.fax;

import android.content.Intent;

import core.IntentProvider;

public class SettingsIntentProvider implements IntentProvider {
  @Override
  public Intent getIntent() {
    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }
}
