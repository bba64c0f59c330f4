/*
 * Runs a TikTok authorization login and returns the result to the base login strategy. startLogin
 * merges the caller's params, registers a receiver, then asks the TikTok open API to authorize,
 * naming TikTokEntryActivity under the app package as the entry that gets the response. That
 * activity broadcasts the outcome, and the receiver turns it into loginParams and loginBundle
 * entries before calling onLoginResult. onLoginResult may show a failure message on the main
 * thread, passes the result to the base class and unregisters the receiver, so the receiver is
 * only registered while a login is waiting for its result.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;

public class TikTokLoginStrategy extends BaseLoginStrategy {
    public static final String TAG = "TikTokLoginStrategy";
    /**
     * Assigned only in startLogin; until then registerAccessTokenReceiver and
     * unregisterAccessTokenReceiver do nothing.
     */
    public Activity activity;
    public Context context;
    /**
     * Nothing here clears this map, so keys from an earlier startLogin call stay unless a later
     * call or result overwrites them.
     */
    public final Map<String, String> loginParams = new HashMap<>();
    public TikTokAccessTokenReceiver accessTokenReceiver;

    public class TikTokAccessTokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is the package name joined directly to "tiktok_access_token" with no
            // separator, and it must match the action TikTokEntryActivity sets.
            if (intent.getAction().contentEquals(context.getPackageName() + "tiktok_access_token")) {
                if (intent.getBooleanExtra("success", false)) {
                    // On success the TikTok auth code goes to the base flow as "pass", with
                    // "tiktok" as "player_id", in both the params map and loginBundle.
                    String authCode = intent.getStringExtra("authcode");
                    loginParams.put("player_id", "tiktok");
                    loginParams.put("pass", authCode);
                    loginBundle.putString("player_id", "tiktok");
                    loginBundle.putString("pass", authCode);
                    onLoginResult(true, 0, loginParams);

                } else {
                    int errCode = intent.getIntExtra("errcode", 0);
                    // A failure broadcast with errcode 0 or no errcode reaches no onLoginResult,
                    // so the receiver stays registered.
                    if (0 != errCode) {
                        onLoginResult(false, errCode, loginParams);
                        LLog.reportThirdErrorLog("login_tiktok", String.valueOf(errCode), "");
                    }
                }
            }
        }
    }

    public TikTokLoginStrategy(Activity activity, LoginType type, LoginCallback2 callback) {
        super(activity, type, callback);
        // context supplies the package name used to build the filter action.
        this.context = activity;
    }

    @Override
    public View findView(int id) {
        return null;
    }

    private void registerAccessTokenReceiver() {
        if (activity != null) {
            // An existing receiver instance is reused.
            if (accessTokenReceiver == null) {
                accessTokenReceiver = new TikTokAccessTokenReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + "tiktok_access_token");
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            ContextCompat.registerReceiver(activity, accessTokenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterAccessTokenReceiver() {
        if (null != activity && null != accessTokenReceiver) {
            try {
                activity.unregisterReceiver(accessTokenReceiver);
                accessTokenReceiver = null;
            } catch (Exception ex) {
                // Cleared on failure as well, so the next registration builds a fresh receiver.
                accessTokenReceiver = null;
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void startLogin(Map<String, String> params) {
        if (params != null) {
            this.loginParams.putAll(params);
        }
        activity = getActivity();
        if (activity == null) {
            // With no activity the login fails at once with code -1 and never reaches TikTok.
            onLoginResult(false, -1, loginParams);
            return;
        }
        // Registered before authorize so that the entry activity's broadcast has a listener.
        registerAccessTokenReceiver();
        TikTokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(getActivity());
        Authorization.Request request = new Authorization.Request();
        request.scope = "user.info.basic";
        request.state = "1";
        // The TikTok SDK delivers its response to this class name under the app's package name.
        request.callerLocalEntry = getActivity().getPackageName() + ".tiktokapi.TikTokEntryActivity";
        tiktokOpenApi.authorize(request);
    }

    @Override
    public void onLoginResult(final boolean success, final int errorCode, final Map<String, String> params) {
        // Messages appear only for failures, and only when showErrorOnFailure is set.
        if ((!success) && showErrorOnFailure) {
            // Posting to the main looper lets the toast run on the UI thread whatever thread
            // called onLoginResult.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    switch (errorCode) {
                        // Code -20 fails silently.
                        case -20: {
                            break;
                        }
                        case 12006: {
                            // Code 12006 shows the bound-account message, with the login name
                            // filling both format arguments.
                            String loginName = getLoginName();
                            CommonToast.makeCommonText(activity,
                                            activity.getString(R.string.lilith_sdk_abroad_err_login_bound,
                                                    loginName, loginName), Toast.LENGTH_SHORT)
                                    .showAtCenter();
                            break;
                        }
                        default: {
                            CommonUtils.showError(activity, errorCode);
                            break;
                        }
                    }
                }
            });
        }
        super.onLoginResult(success, errorCode, params);
        // Runs after the base class is told of the result, on success and on failure alike.
        unregisterAccessTokenReceiver();
    }
}
