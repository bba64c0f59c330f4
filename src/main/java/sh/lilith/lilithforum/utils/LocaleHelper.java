package sh.lilith.lilithforum.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;

/**
 * Gives the forum screen the player's locale ("en", "zh_CN", ...) rather than the device's.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        String locale = Config.getInstance().locale;
        if (TextUtils.isEmpty(locale)) {
            locale = context.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE)
                    .getString(Config.SP_PARAM_LOCALE, null);
        }
        if (TextUtils.isEmpty(locale)) {
            return context;
        }
        String[] parts = locale.split("_");
        Locale target = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(target);
        return context.createConfigurationContext(configuration);
    }
}
