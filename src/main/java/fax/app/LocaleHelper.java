/*
 * Switches the app's locale at runtime and can restart into a given activity. Both locale setters
 * change the JVM default locale and the application's base resources. One edits the current
 * configuration in place, and the other copies a given configuration first.
 */
package fax.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.fax.ResourceIds;

public class LocaleHelper {

  public static Locale parseLocale(String localeString) {
    // Expects a hyphenated language tag; for example, "en-US" gives language en and country US.
    return Locale.forLanguageTag(localeString);
  }

  public static void setAppLocale(final Application application, Locale newLocale) {
    Resources resources = application.getBaseContext().getResources();
    Locale.setDefault(newLocale);
    Configuration config = resources.getConfiguration();
    config.locale = newLocale;
    resources.updateConfiguration(config, resources.getDisplayMetrics());
  }

  public static void updateLocaleWithConfiguration(final Application application, Locale newLocale, Configuration originalConfiguration) {
    Resources resources = application.getBaseContext().getResources();
    Locale.setDefault(newLocale);
    Configuration newConfiguration = new Configuration(originalConfiguration);
    newConfiguration.locale = newLocale;
    resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
  }

  public static void restartActivity(Context context, Class<?> targetActivityClass) {
    Intent intent = new Intent(context, targetActivityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);

    if(context instanceof Activity) {
      ((Activity) context).finish();
    }

    // Ends the process right after the start request, so no code after this call runs.
    Runtime.getRuntime().exit(0);
  }

  public static String getCountryName(String countryCode) {
    String locale = ApiManager.getInstance().getString(ResourceIds.languageCode);
    Locale obj = new Locale(locale, countryCode);
    // The country is named in the default display locale, which the two setters above change
    // through Locale.setDefault.
    return obj.getDisplayCountry();
  }
}
