/*
 * Switches the language by setting the JVM default locale and rewriting the given context's
 * resource configuration in place. It returns that same context, not a new one.
 */
package com.alridex.veda.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {
    /** Applies the language to the context's resources. */
    public static Context onCreate(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Copying the current configuration keeps its other settings, such as orientation, and
        // changes only the locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context;
    }
}
