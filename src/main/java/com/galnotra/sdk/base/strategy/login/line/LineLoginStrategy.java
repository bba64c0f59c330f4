/*
 * Runs LINE login as a pre-login step and reports the LINE user ID and ID token to the base
 * strategy. The constructor registers an observer on SDKRuntime for the host activity. doPreLogin
 * merges the caller's params and starts the LINE login activity with request code 10028. The
 * observer parses that result and maps each response code to a success flag and error code.
 * notifyPreLoginFinish removes the observer before forwarding to the base class, so each attempt
 * depends on the observer registered by the constructor.
 */
package com.galnotra.sdk.base.strategy.login.line;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LineLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "LineLoginStrategy";

    /**
     * line 登录请求码
     */
    private static final int REQUEST_CODE = 10028;

    /**
     * Holds the caller's params plus "pass" and "player_id" from a successful login; getLoginInfo
     * returns this same map and nothing clears it.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    protected LineLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
        // With a null activity no observer is registered; doPreLogin then fails with 10028004
        // before starting any login.
        if (activity != null) {
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Results for other request codes are logged and dropped, and the observer
                    // stays registered.
                    if (requestCode != REQUEST_CODE) {
                        LLog.e(TAG, "Unsupported Request");
                        return;
                    }

                    // The result is read only from the intent; resultCode is not used.
                    final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    switch (result.getResponseCode()) {
                        case SUCCESS: {
                            LineIdToken lineIdToken = result.getLineIdToken();
                            // On SUCCESS, "pass" gets the raw ID token string and "player_id" the
                            // LINE user ID. If either is null its key is simply not set, yet
                            // success is still reported, possibly with a value left from the
                            // caller's params.
                            if (lineIdToken != null) {
                                String pwd = lineIdToken.getRawString();
                                mLocalLoginInfo.put("pass",
                                        pwd);
                            }
                            LineProfile profile = result.getLineProfile();
                            if (profile != null) {
                                String playerId = profile.getUserId();
                                mLocalLoginInfo.put("player_id",
                                        playerId);
                            }
                            notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                            break;
                        }

                        case CANCEL: {
                            LLog.d(TAG, "LINE Login Canceled by user.");
                            // A user cancel is reported as -20, the same code GoogleLoginStrategy
                            // uses for a cancelled sign-in.
                            notifyPreLoginFinish(false,
                                    -20, mLocalLoginInfo);
                            break;
                        }

                        case SERVER_ERROR: {
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            // Server, network and internal errors map to 10028001, 10028002 and
                            // 10028003; the error data is only logged, not passed on.
                            notifyPreLoginFinish(false,
                                    10028001, mLocalLoginInfo);
                            break;
                        }

                        case NETWORK_ERROR: {
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            notifyPreLoginFinish(false,
                                    10028002, mLocalLoginInfo);
                            break;
                        }

                        case AUTHENTICATION_AGENT_ERROR: {
                            LLog.d(TAG, "LINE Login Canceled by user.");
                            // AUTHENTICATION_AGENT_ERROR is reported exactly like a user cancel,
                            // with -20.
                            notifyPreLoginFinish(false,
                                    -20, mLocalLoginInfo);
                            break;
                        }

                        case INTERNAL_ERROR: {
                            notifyPreLoginFinish(false,
                                    10028003, mLocalLoginInfo);
                            LLog.d(TAG, "Login FAILED: " + result.getErrorData());
                            break;
                        }

                        default: {
                            LLog.e(TAG, "Login FAILED " + result.getErrorData());
                            // Any other response code is reported as -1.
                            notifyPreLoginFinish(false,
                                    -1, mLocalLoginInfo);
                        }
                    }
                }

                @Override
                protected void onDestroy() {
                    if (mActivityLifeCycleObserver != null) {
                        // Destroying the activity only unregisters the observer; no LINE session
                        // state is touched here.
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> params) {
        if (params != null) {
            mLocalLoginInfo.putAll(params);
        }

        Activity activity = getActivity();
        if (activity == null) {
            notifyPreLoginFinish(false, 10028004, mLocalLoginInfo);
            return;
        }

        try {
            LLog.d(TAG, "doPreLogin: locale " + SDKConfig.INSTANCE.getLocale());
            // The channel ID comes from the runtime config and the UI language from the SDK
            // locale. The OPENID_CONNECT scope is what makes LINE return the ID token read on
            // success.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity,
                    SDKRuntime.getInstance().getConfigParmsInfo().getLineChannelId(),
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OC_EMAIL, Scope.OPENID_CONNECT))
                            .uiLocale(SDKConfig.INSTANCE.getLocale())
                            .build()
            );
            activity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            LLog.e("ERROR", e.toString());
            // Any exception while building the intent or starting the activity ends the attempt
            // with -1, which also unregisters the observer.
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
        }
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> errMap) {
        // Each outcome, including the early failures in doPreLogin, unregisters the observer
        // before the base class is notified.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, errMap);
    }

}
