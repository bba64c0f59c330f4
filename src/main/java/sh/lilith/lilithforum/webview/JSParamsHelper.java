package sh.lilith.lilithforum.webview;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.utils.Config;

/**
 * JavaScript interface "JSParamsHelper": lets the page read the player data the forum was opened
 * with.
 */
public class JSParamsHelper {
    private static final JSParamsHelper sInstance = new JSParamsHelper();

    public static JSParamsHelper getInstance() {
        return sInstance;
    }

    public static String getJavaScriptName() {
        return "JSParamsHelper";
    }

    @JavascriptInterface
    public String getParams() {
        Config config = Config.getInstance();
        JSONObject params = new JSONObject();
        try {
            params.put("env_id", config.envId);
            params.put("app_id", config.appId);
            params.put("app_uid", config.appUid);
            params.put("app_token", config.appToken);
            params.put("role_id", config.roleId);
            params.put("locale", config.locale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
