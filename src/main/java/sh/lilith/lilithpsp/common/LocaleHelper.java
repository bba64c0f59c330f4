package sh.lilith.lilithpsp.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches a context's resources to the customer-service page language.
 */
public class LocaleHelper {

    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language, String country) {
        Locale locale = new Locale(language, country == null ? "" : country);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
