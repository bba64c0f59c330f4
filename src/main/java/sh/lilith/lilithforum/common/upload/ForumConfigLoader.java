/*
 * Fetches the forum config with a GET of the app's config URL plus an env_id query, then unwraps
 * and checks the JSON before passing it on. Every failure path reaches the callback with null.
 * Failures after the request, such as an empty or unparsable response or a config without a url,
 * are also reported through ErrorUploadHelper.
 */
package sh.lilith.lilithforum.common.upload;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.common.network.HttpUtils;
import sh.lilith.lilithforum.common.network.IHttpCallback;

/**
 * Asks the forum config server for the forum of an env id: {"url","access_type","game_server"},
 * either at the top level or under "data".
 */
public class ForumConfigLoader {
    private static final String TAG = "ForumConfigLoader";

    public interface Callback {
        /**
         * Gets the config, or null when it could not be loaded.
         */
        void onFinished(JSONObject obj);
    }

    public static void loadServerConfig(String envId, final Callback callback) {
        Activity activity = LilithForumInternal.getInstance().getBaseActivity();
        // Without an activity the config URL resource cannot be read, so the caller gets null at
        // once and no request is made.
        if (activity == null || TextUtils.isEmpty(envId)) {
            callback.onFinished(null);
            return;
        }
        String configUrl = activity.getString(R.string.lilith_forum_config_url);
        // The query is joined by plain concatenation; envId "prod" gives "env_id=prod".
        HttpUtils.getHttpUtil(configUrl, "env_id=" + envId, new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                JSONObject config = null;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        // If "data" is present but not an object, optJSONObject returns null, and
                        // the check below rejects it.
                        config = obj.has("data") ? obj.optJSONObject("data") : obj;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "bad config " + e);
                }
                // A missing url counts the same as a failed load; the raw response goes into the
                // error upload.
                if (config == null || TextUtils.isEmpty(config.optString("url"))) {
                    ErrorUploadHelper.uploadError("load server config failed: " + result,
                            ErrorUploadHelper.ErrorUploadTypeLoadServerConfig);
                    config = null;
                }
                callback.onFinished(config);
            }
        }).httpGet();
    }
}
