package sh.lilith.lilithpsp.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.lifecycle.SDKUIState;

import org.json.JSONObject;

import sh.lilith.lilithpsp.LLFPSPCallback;
import sh.lilith.lilithpsp.common.network.HttpUtils;
import sh.lilith.lilithpsp.common.network.IHttpCallback;

/**
 * PSP state behind the LilithPSP facade: the application context, the unread-message polling and
 * the customer-service page.
 */
public class LilithPSPInternal {
    private static final String TAG = "LilithPSP";
    /** Unread messages are asked for every 5 minutes while the timer runs. */
    private static final long RED_POINT_INTERVAL_MS = 5 * 60 * 1000L;
    public static final String UNREAD_PATH = "/api/v1/messages/unread";

    private static final LilithPSPInternal sInstance = new LilithPSPInternal();

    private Context mContext;
    private LLFPSPCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mTimerRunning = false;

    private final Runnable mRedPointTask = new Runnable() {
        @Override
        public void run() {
            refreshRedPoint();
            mHandler.postDelayed(this, RED_POINT_INTERVAL_MS);
        }
    };

    public static LilithPSPInternal getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public void setCallback(LLFPSPCallback callback) {
        mCallback = callback;
    }

    public synchronized void startRedPointTimer() {
        mHandler.removeCallbacks(mRedPointTask);
        mTimerRunning = true;
        mHandler.post(mRedPointTask);
    }

    public synchronized void stopRedPointTimer() {
        mTimerRunning = false;
        mHandler.removeCallbacks(mRedPointTask);
    }

    private String userParams() {
        Config config = Config.getInstance();
        return "app_id=" + Uri.encode(config.appId)
                + "&app_uid=" + Uri.encode(config.appUid)
                + "&app_token=" + Uri.encode(config.appToken)
                + "&role_id=" + Uri.encode(config.roleId)
                + "&psp_app_id=" + Uri.encode(config.pspAppId)
                + "&locale=" + Uri.encode(config.locale)
                + "&platform=" + Uri.encode(config.platName);
    }

    /**
     * Asks the PSP server for the unread count ({"total":n}, or under "data") and tells the game:
     * 1 with the count when there are unread messages, 2 when there are none.
     */
    private void refreshRedPoint() {
        Config config = Config.getInstance();
        if (mContext == null || TextUtils.isEmpty(config.appUid) || TextUtils.isEmpty(config.pspAppId)) {
            return;
        }
        HttpUtils.getInstance().httpGET(config.getAPIUrl() + UNREAD_PATH, userParams(), new IHttpCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                int total = (data != null ? data : jsonObject).optInt("total", 0);
                Config.getInstance().total = String.valueOf(total);
                if (mCallback != null) {
                    mCallback.callback(total > 0 ? 1 : 2, String.valueOf(total));
                }
            }

            @Override
            public void fail() {
                Log.d(TAG, "refresh red point failed");
            }
        });
    }

    /**
     * Opens the customer-service web page for the logged-in player over the top activity. The
     * unread count is cleared, since the player now reads the messages.
     */
    public void showPage(String extInfo) {
        Config config = Config.getInstance();
        config.extInfo = extInfo == null ? "" : extInfo;
        Activity activity = SDKUIState.Companion.getInstance().getTopActivity();
        if (activity == null) {
            activity = SDKUIState.Companion.getInstance().getGameActivity();
        }
        if (activity == null) {
            Log.w(TAG, "showPage: no activity");
            return;
        }
        String url = config.getWebPageUrl() + "?" + userParams() + "&ext_info=" + Uri.encode(config.extInfo);
        int orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LilithSDK.getInstance().startFullScreenBrowserActivity(activity, url, orientation);
        config.total = "0";
        if (mCallback != null) {
            mCallback.callback(2, "0");
        }
    }
}
