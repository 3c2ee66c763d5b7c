/*
 * Applies the model's language choice to the JVM default locale and to the application's
 * resources.
 */
package com.alsanix.android.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.alsanix.android.core.MYTApplication;

import java.util.Locale;

public class MYTUtil {

    /**
     * Applies the model's preferred language to the default locale and the app's resources; "_"
     * is the system locale.
     */
    public static void setAppLanguage() {
        final String code = MYTApplication.getApplicationModel().getPreferredLanguageCode();
        // A code such as "fr" becomes new Locale("fr"), while "_" takes the locale of the system
        // resources.
        final Locale locale = code.equals("_") ? Resources.getSystem().getConfiguration().locale : new Locale(code);
        Locale.setDefault(locale);
        final Resources resources = MYTApplication.getContext().getResources();
        // The configuration is copied before setLocale, then written back through
        // updateConfiguration together with the current display metrics.
        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
