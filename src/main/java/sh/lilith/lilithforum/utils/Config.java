package sh.lilith.lilithforum.utils;

import android.content.Context;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;

/**
 * The logged-in player's data that the forum pages and requests carry.
 */
public class Config {
    public static final String SP_PARAM_LOCALE = "lilith_forum_sp_param_locale";

    private static final Config sInstance = new Config();

    public String envId = "";
    public String appId;
    public String appUid;
    public String appToken;
    public long roleId;
    public String locale;
    public boolean isFarlight;

    public static Config getInstance() {
        return sInstance;
    }

    /**
     * Keeps the player's locale with the forum settings, so the forum screen shows it (see
     * LocaleHelper) also after the process was restarted.
     */
    public void setLanguage(Context context) {
        if (locale == null) {
            return;
        }
        context.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putString(SP_PARAM_LOCALE, locale).apply();
    }
}
