/*
 * Builds a Locale from the language code and makes it the JVM default. It then writes the locale
 * into the given context's resource configuration and into the application's, through apply, so
 * both sets of resources resolve strings in that language.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Switches the app's language. */
public class LocaleUtils {

    /**
     * Makes languageCode (e.g. "en", "ar") the default locale and the configuration of both the
     * given context and the application, so later getString calls answer in that language.
     */
    public static void setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            apply(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        // Copies the current configuration so that only the locale changes and every other setting
        // is kept.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
