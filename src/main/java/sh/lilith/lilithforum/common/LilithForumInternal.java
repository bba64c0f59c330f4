/*
 * Process-wide singleton that holds forum state outside any activity: the base activity, the open
 * forum activities, the host callback, the orientation mode and the red-point polling timer.
 * loadServerUrl fetches the forum server config and stores url, access type and game server in the
 * preferences file named after LilithForumMainActivity, retrying once a second; a successful load
 * starts red-point polling. startMainActivity, reportOnlineTime, the red-point refresh and
 * quickLoginDismissRedPoint all read those stored values back, and startMainActivity and
 * reportOnlineTime return early while no URL is stored. Server requests carry an MD5 signature
 * over access type, game server, role id and a timestamp in seconds.
 */
package sh.lilith.lilithforum.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.lifecycle.SDKUIState;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.network.HttpUtils;
import sh.lilith.lilithforum.common.network.IHttpCallback;
import sh.lilith.lilithforum.common.upload.ForumConfigLoader;
import sh.lilith.lilithforum.common.web.CommonUtil;
import sh.lilith.lilithforum.common.web.OrientationUtils;
import sh.lilith.lilithforum.utils.Config;
import sh.lilith.lilithforum.utils.Utils;

public class LilithForumInternal {

    /**
     * Created eagerly when the class loads; getInstance simply returns this field.
     */
    public static final LilithForumInternal mInstance = new LilithForumInternal();

    public static LilithForumInternal getInstance() {
        return mInstance;
    }

    private static final String TAG = "LilithForumInternal";

    /**
     * With one retry per second, 60 retries cover roughly a minute after the first failure.
     */
    private static final int MAX_LOAD_CONFIG_TIMES = 60;
    private static final String SP_PARAM_ACCESS_TYPE = "lilith_forum_sp_param_access_type";
    private static final String SP_PARAM_GAME_SERVER = "lilith_forum_sp_param_game_server";
    private static final String SP_PARAM_SERVER_URL = "lilith_forum_sp_param_server_url";
    /**
     * Appended to each signed parameter string before it is hashed with MD5.
     */
    private static final String SECRET_KEY = "YOUR_SIGN_SECRET";

    /**
     * Held weakly so the singleton does not keep a destroyed activity alive.
     */
    private WeakReference<Activity> mWeakBaseActivity;

    private LLFCallback mCallback;

    /**
     * 加载服务器配置的重试次数
     */
    private int mRetryTimes = 0;

    /**
     * Locale codes the forum accepts; getRealLocale uses them to cut a region suffix down to its
     * language.
     */
    private List<String> mLocaleList = new ArrayList<>();

    /**
     * Runs refreshRedPointStatusFromServer on the Timer's own background thread; it is null while
     * polling is stopped.
     */
    private Timer redPointTimer;

    /**
     * 默认竖屏
     */
    private OrientationMode orientationMode = OrientationMode.PORTRAIT;

    // 已打开的论坛activity，以弱引用持有，用于统一关闭
    private List<WeakReference<Activity>> mActivityList = new ArrayList<>();

    private LilithForumInternal() {
        mLocaleList.add("ar");
        mLocaleList.add("de");
        mLocaleList.add("en");
        mLocaleList.add("es");
        mLocaleList.add("fr");
        mLocaleList.add("in");
        mLocaleList.add("it");
        mLocaleList.add("ja");
        mLocaleList.add("ko");
        mLocaleList.add("pl");
        mLocaleList.add("pt");
        mLocaleList.add("ru");
        mLocaleList.add("th");
        mLocaleList.add("tr");
        mLocaleList.add("vi");
        mLocaleList.add("zh_CN");
        mLocaleList.add("zh_TW");
    }

    public void setBaseActivity(Activity context) {
        mWeakBaseActivity = new WeakReference<>(context);
    }

    /**
     * Prefers the explicitly set activity while it is still reachable, then the game activity
     * tracked by SDKUIState; callers treat null as a reason to skip their work.
     */
    public Activity getBaseActivity() {
        if (mWeakBaseActivity != null && mWeakBaseActivity.get() != null) {
            return mWeakBaseActivity.get();
        }
        SDKUIState sdkUIState = SDKUIState.Companion.getInstance();
        if(sdkUIState.getGameActivity() != null){
            return sdkUIState.getGameActivity();
        }
        return null;
    }

    public void attachActivity(Activity activity) {
        // Adds a new reference on every call, so attaching the same activity twice creates two
        // entries.
        mActivityList.add(new WeakReference<Activity>(activity));
    }

    public void detachActivity(Activity activity) {
        // Iterates over a copy so that removing from mActivityList does not break the loop; only
        // the first entry for this activity is removed.
        List<WeakReference<Activity>> copyList = new ArrayList<>(mActivityList);
        for (WeakReference<Activity> wr : copyList) {
            if (wr == null) {
                continue;
            }
            Activity actTemp = wr.get();
            if (actTemp == activity) {
                mActivityList.remove(wr);
                break;
            }
        }
    }

    public void finishAllActivities() {
        // Does not remove entries; each activity removes itself through detachActivity in its
        // onDestroy.
        List<WeakReference<Activity>> copyList = new ArrayList<>(mActivityList);
        for (WeakReference<Activity> wr : copyList) {
            if (wr == null) {
                continue;
            }
            Activity actTemp = wr.get();
            if (actTemp == null) {
                continue;
            }
            if (!actTemp.isFinishing()) {
                actTemp.finish();
            }
        }
    }

    public void startMainActivity() {
        // With no post or topic id, the forum opens at the stored server URL.
        startMainActivity(null, null);
    }

    public void startMainActivity(String postId, String topicId) {
        // The badge is dismissed and polling stopped before opening; any exception is only
        // printed, so the forum still opens.
        try {
            SDKNotifier.getInstance().notifyForRedPointDismiss();
            stopRedPointTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Activity activity = getBaseActivity();
        if (activity != null) {
            Intent webViewIntent = new Intent(activity, LilithForumMainActivity.class);
            String url = getForumUrl(activity, postId, topicId, OrientationUtils.getOrientation(activity));
            // An empty URL means no server config has been stored yet, so no activity is started.
            if (TextUtils.isEmpty(url)) {
                Log.d(TAG, "startForumActivity: url is null");
                return;
            }

            WebViewParams params = new WebViewParams(url);
            params.setShowHeader(false);
            // 设置显示方向
            params.setOrientation(OrientationUtils.getOrientation(activity));
            // 不显示webview 加载进度
            params.setShowProgress(false);
            // 不显示加载loading
            params.setShowLoading(false);
            // 在ua前面增加论坛SDK版本标识
            String uaAppend = "FF_SDK_WV/" + AndroidResConfig.getConfigValue(activity, "lilith_sdk_forum_version_name", "") + " " + LLWebBaseJSBridge.Companion.getUA();
            // The result is "FF_SDK_WV/" plus the configured forum version, a space, and the SDK
            // bridge's user agent.
            params.setUa(uaAppend);
            webViewIntent.putExtra("extra_params", params);
            activity.startActivity(webViewIntent);
        }
    }

    /**
     * Uses postId as the base URL only when it is non-empty and contains the stored server URL,
     * for example a full post link on the same server; otherwise it uses the stored URL. Returns
     * "" when nothing is stored.
     */
    private String getForumUrl(Activity activity, String postId, String topicId, int orientation) {
        SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);

        String forumUrl = sp.getString(SP_PARAM_SERVER_URL, null);
        Log.d(TAG, "getForumUrl: " + forumUrl);
        if (!TextUtils.isEmpty(forumUrl)) {
            String accessType = sp.getString(SP_PARAM_ACCESS_TYPE, "");
            String gameServer = sp.getString(SP_PARAM_GAME_SERVER, "");
            Log.d(TAG, "startLoad " + postId + ", " + forumUrl);
            if (postId != null && !postId.isEmpty() && postId.contains(forumUrl)) {
                forumUrl = CommonUtil.generateUrl(activity, postId, topicId, accessType, gameServer, orientation);
            } else {
                forumUrl = CommonUtil.generateUrl(activity, forumUrl, topicId, accessType, gameServer, orientation);
            }
            return forumUrl;
        }
        return "";
    }

    /**
     * Success needs both a non-null config object and a base activity to write preferences
     * through; either missing counts as a failure and triggers a retry.
     */
    public void loadServerUrl() {
        Log.d(TAG, "loadServerUrl " + Config.getInstance().envId);
        // 获取论坛服务器配置，失败时每秒重试
        ForumConfigLoader.loadServerConfig(Config.getInstance().envId, new ForumConfigLoader.Callback() {
            @Override
            public void onFinished(JSONObject obj) {
                Log.d(TAG, "loadServerConfig finished " + obj);
                if (obj != null) {
                    Log.d(LilithForumMainActivity.class.getName(), obj.toString());
                    // optString returns "" when "url" is absent, and that empty URL is still
                    // stored, so startMainActivity will refuse to open.
                    String url = obj.optString("url");
                    String accessType = obj.optString("access_type", "");
                    String gameServer = obj.optString("game_server", "");
                    Activity activity = getBaseActivity();
                    if (activity != null) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE).edit();
                        editor.putString(SP_PARAM_SERVER_URL, url)
                                .putString(SP_PARAM_ACCESS_TYPE, accessType)
                                .putString(SP_PARAM_GAME_SERVER, gameServer).apply();
                        mRetryTimes = 0;
                        // Starts polling immediately; startRedPointTimer replaces any timer that
                        // is already running.
                        startRedPointTimer();
                        return;
                    }
                }
                Log.d(TAG, "start retry");
                // The post-increment lets counter values 0 to 59 schedule a retry, so there are at
                // most 60 retries. The counter is reset only on success, so once it is exhausted a
                // later call loads once and does not retry.
                if (mRetryTimes++ < MAX_LOAD_CONFIG_TIMES) {
                    // The retry is posted to the main looper after 1000 ms, whatever thread the
                    // loader used for its callback.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadServerUrl();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Adds the signed fields to the caller's object (or to a new one when it is null) and POSTs it
     * as JSON; nothing is sent while no server URL is stored.
     */
    public void reportOnlineTime(JSONObject jsonObject) {
        Activity activity = getBaseActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
        String forumUrl = sp.getString(SP_PARAM_SERVER_URL, null);
        String accessType = sp.getString(SP_PARAM_ACCESS_TYPE, "");
        String gameServer = sp.getString(SP_PARAM_GAME_SERVER, "");
        long roleId = Config.getInstance().roleId;
        long timestamp = System.currentTimeMillis() / 1000;
        // Fields are joined in a fixed order, for example
        // "access_type=a&game_server=s&role_id=42&timestamp=100"; the signature covers exactly
        // this string plus the key, so the order matters.
        String params = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId + "&timestamp=" + timestamp;
        String signature = Utils.getMD5(params + SECRET_KEY);

        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("access_type", accessType);
            jsonObject.put("game_server", gameServer);
            jsonObject.put("role_id", roleId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(forumUrl)) {
            return;
        }
        HttpUtils.getHttpUtil(forumUrl + "/api/v1/public/oss_logs", jsonObject.toString(), new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                Log.d("report online time:", result);
            }
        }).httpPost();
    }

    /**
     * Walks the list in order. An exact match keeps the input unchanged; otherwise, if the part
     * before the first underscore equals an entry, that part is returned. For example "en_US"
     * becomes "en", "zh_CN" stays "zh_CN" because no plain "zh" entry exists, and an unknown
     * "xx_YY" is returned unchanged. Null or empty input gives "".
     */
    private String getRealLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return "";
        }
        for (String strLocale : mLocaleList) {
            if (strLocale.equals(locale)) {
                break;
            } else {
                String[] temp = locale.split("_");
                if (temp.length > 0 && strLocale.equals(temp[0])) {
                    locale = temp[0];
                    break;
                }
            }
        }
        return locale;
    }

    /**
     * Called from the timer thread, so the response handling must not assume it runs on the main
     * thread. Unlike the other requests, locale is added after the signature and is not part of
     * the signed string.
     */
    private void refreshRedPointStatusFromServer() {
        Log.d(TAG, "refreshRedPointStatusFromServer");
        Activity activity = getBaseActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
        String forumUrl = sp.getString(SP_PARAM_SERVER_URL, null);
        String accessType = sp.getString(SP_PARAM_ACCESS_TYPE, "");
        String gameServer = sp.getString(SP_PARAM_GAME_SERVER, "");
        long roleId = Config.getInstance().roleId;
        long timestamp = System.currentTimeMillis() / 1000;
        String params = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId + "&timestamp=" + timestamp;
        String signature = Utils.getMD5(params + SECRET_KEY);
        params += "&signature=" + signature + "&locale=" + getRealLocale(Config.getInstance().locale);
        Log.d(TAG, "refreshRedPointStatusFromServer params = " + params);

        HttpUtils.getHttpUtil(forumUrl + "/api/v1/public/notifications", params, new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    // An empty or null response is ignored, leaving the badge as it was.
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    Log.d(TAG, "refreshRedPointStatusFromServer result = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "count" is absent, which is treated as "no unread
                    // items".
                    int count = jsonObject.optInt("count");

                    Context context = SDKConfig.INSTANCE.getContext();
                    if (context != null) {
                        // The broadcast is limited to the app's own package; receivers read the
                        // count from the "count" extra.
                        String action = context.getPackageName() + ".lilithforum.redpoint";

                        Intent intent = new Intent(action);
                        intent.putExtra("count", count);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }

                    // A positive count shows the badge and stops polling. Polling resumes only
                    // when startRedPointTimer is called again, after a config load or a successful
                    // quick login.
                    if (count > 0) {
                        SDKNotifier.getInstance().notifyForRedPointShow();
                        stopRedPointTimer();
                    } else {
                        SDKNotifier.getInstance().notifyForRedPointDismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).httpGet();
    }

    /**
     * Sends a signed GET. On a "success" of true it restarts red-point polling after 2 seconds,
     * and the restarted timer refreshes at once. A non-JSON reply raises JSONException, which is
     * caught; any other exception from the setup is silently dropped.
     */
    public void quickLoginDismissRedPoint() {
        try {
            Activity activity = getBaseActivity();
            if (activity == null) {
                return;
            }

            SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
            String forumUrl = sp.getString(SP_PARAM_SERVER_URL, null);
            String accessType = sp.getString(SP_PARAM_ACCESS_TYPE, "");
            String gameServer = sp.getString(SP_PARAM_GAME_SERVER, "");
            long roleId = Config.getInstance().roleId;
            long timestamp = System.currentTimeMillis() / 1000;
            String params = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId + "&timestamp=" + timestamp;
            String signature = Utils.getMD5(params + SECRET_KEY);
            params += "&signature=" + signature;
            HttpUtils.getHttpUtil(forumUrl + "/api/v1/public/quick_login", params, new IHttpCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            // 2s后刷新论坛红点
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().startRedPointTimer();
                                }
                            }, 2000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).httpGet();
        } catch (Exception e) {
        }
    }

    /**
     * Stops any running timer first, so only one polling timer exists. The first refresh runs
     * immediately, then every 300000 ms, which is 5 minutes.
     */
    public void startRedPointTimer() {
        if (redPointTimer != null) {
            stopRedPointTimer();
        }
        redPointTimer = new Timer();
        redPointTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshRedPointStatusFromServer();
            }
        }, 0, 300000L);
    }

    /**
     * Cancelling and clearing the field means repeated calls do nothing.
     */
    public void stopRedPointTimer() {
        if (redPointTimer != null) {
            redPointTimer.cancel();
            redPointTimer = null;
        }
    }

    public void setCallback(LLFCallback callback) {
        mCallback = callback;
    }

    /**
     * Does nothing when no host callback has been set.
     */
    public void doCallback(int retCode, String append) {
        if (mCallback != null) {
            mCallback.callback(retCode, append);
        }
    }

    /**
     * Skipped when there is no base activity.
     */
    public void setLanguage() {
        Activity activity = getBaseActivity();
        if (activity != null) {
            Config.getInstance().setLanguage(activity);
        }
    }

    public void setOrientationMode(OrientationMode mode) {
        orientationMode = mode;
    }

    public OrientationMode getOrientationMode() {
        return orientationMode;
    }

    /**
     * Broadcasts the bind result inside the app's own package with type 10000, under an action
     * built from the package name.
     */
    public void sendBindResult(Context context, boolean success) {
        String action = context.getPackageName() + ".lilith.outside";

        Intent intent = new Intent(action);
        intent.putExtra("type", 10000);
        intent.putExtra("success", success);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
