/*
 * Runs a silent auto login as soon as the screen is created, for the user that SDKRuntime holds as
 * the auto-login user, with a transparent content view. startAutoLogin builds a login strategy,
 * registers loginObserver on SDKRuntime and hands off to AbroadLoginManager. A non-zero return
 * code fails at once and removes the observer by hand. When the observer later reports a result,
 * it unregisters itself through handleLoginResult and then calls onLoginSuccess or onLoginFail,
 * which subclasses extend; a Google Play Games failure skips the unregister step. With no
 * auto-login user, the abstract handleAutoLoginUnavailable runs instead, and back presses are
 * ignored throughout.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.AutoLoginObserver;
import com.galnotra.sdk.LoadingDialog2;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginResult;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts an auto login for the saved auto-login user when created.
 * Subclasses handle the case where no such user exists.
 */
public abstract class CommonAutoLoginActivity extends BaseActivity {

    public final String TAG = "CommonAutoLoginActivity";

    public User autoLoginUser;

    /**
     * Both static entry points just forward to handleLoginResult; the observer passes itself in as
     * the result.
     */
    public static void notifyAutoLoginDone(CommonAutoLoginActivity activity, LoginResult result) {
        activity.handleLoginResult(result);
    }

    public static void notifyAutoLoginFailed(CommonAutoLoginActivity activity, LoginResult result) {
        activity.handleLoginResult(result);
    }

    /**
     * 自动登录有了结果：不再观察登录结果
     */
    public void handleLoginResult(LoginResult result) {
        // Results that are not BaseObserver instances are left registered as they are.
        if (result instanceof BaseObserver) {
            SDKRuntime.getInstance().deleteObserver((BaseObserver) result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // With no intent, sessionId stays 0; with an intent that lacks the extra, it becomes
            // -1.
            sessionId = intent.getIntExtra("session_id", -1);
        }
        autoLoginUser = SDKRuntime.getInstance().getAutoLoginUser();
        // Starts at once with no extra info; a null autoLoginUser sends control to
        // handleAutoLoginUnavailable.
        startAutoLogin(null);
    }

    @Override
    public void onBackPressed() {
        // Nothing to do.
    }

    public LoadingDialog2 loadingDialog;

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same pattern as BaseDialogActivity.showLoading: the previous dialog is replaced, and a 5000
     * ms timer dismisses whichever dialog is current then. The Handler needs a Looper on the
     * calling thread.
     */
    public void showLoading(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog2(this);
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();

        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Called from startAutoLogin when SDKRuntime holds no auto-login user.
     */
    public abstract void handleAutoLoginUnavailable();

    public BaseLoginStrategy loginStrategy;
    public int sessionId;

    /**
     * The default null is what the strategy factory receives; subclasses override this to supply a
     * callback.
     */
    public BaseLoginStrategy.LoginCallback2 getLoginParams(){
        return null;
    }
    public void startAutoLogin(HashMap<String, String> extraInfo) {
        if (autoLoginUser != null) {
            // Each attempt builds a new strategy and replaces the previous one in loginStrategy.
            loginStrategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_AUTO_LOGIN, getLoginParams());
            // Registered before autoLogin is called, so a result reported during that call already
            // has an observer.
            SDKRuntime.getInstance().addObserver(loginObserver, 0);
            int errCode = AbroadLoginManager.INSTANCE.autoLogin(autoLoginUser,
                    loginStrategy, sessionId, extraInfo);
            // A non-zero errCode means the attempt did not start. onLoginFail runs with null
            // params and extra, and the observer is removed here because handleLoginResult is not
            // reached on this path.
            if (errCode != 0) {
                onLoginFail(errCode, null, null);
                SDKRuntime.getInstance().deleteObserver(loginObserver);
            }
        } else {
            handleAutoLoginUnavailable();
        }
    }

    public final LoginObserver loginObserver = new AutoLoginObserver(this) {
        @Override
        public void onSuccessAndMaintCheckPassed(int reqCode, Map<String, String> params, JSONObject extra) {
            notifyAutoLoginDone(CommonAutoLoginActivity.this, CommonAutoLoginActivity.this.loginObserver);
            onLoginSuccess(params, extra);
        }

        @Override
        public void onFailAndMaintCheckPassed(int errCode, Map<String, String> params, JSONObject extra) {
            // -1 stands for a missing type or auth_type.
            int type = -1;
            int authType = -1;
            try {
                // params is dereferenced without a null check. A non-numeric value jumps to the
                // catch and keeps the -1 default for any field not yet parsed.
                type = params.containsKey("type") ? Integer.parseInt(params.get("type")) : -1;
                if (params.containsKey("auth_type")) {
                    authType = Integer.parseInt(params.get("auth_type"));
                }
            } catch (NumberFormatException e) {
                onLoginFail(errCode, params, extra);
                e.printStackTrace();
            }
            final LoginType type1 = LoginType.parseValue(type, authType);
            // A Google Play Games failure keeps the observer registered; every other type
            // unregisters it before onLoginFail runs.
            if (type1 != LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                notifyAutoLoginFailed(CommonAutoLoginActivity.this, CommonAutoLoginActivity.this.loginObserver);
            }
            onLoginFail(errCode, params, extra);
        }
    };

    /**
     * Default only logs; subclasses can extend it.
     */
    public void beforeLogin(User user) {
        LLog.d(TAG, "beforeLogin...");
    }

    public void onLoginSuccess(Map<String, String> params, JSONObject extra) {
        hideLoading();
    }

    public void onLoginFail(int errCode, Map<String, String> params, JSONObject extra) {
        // Logs the code as an error, then closes any loading dialog.
        LLog.reportErrorLog(TAG, "onLoginFail, errCode =" + errCode);
        hideLoading();
    }

    public void reportUnexpectedLoginType(int loginType) {
        // Acts only when SDKRuntime supports auto login. It reports the type, then broadcasts the
        // app-specific required action with a "type" extra of 51.
        if (SDKRuntime.getInstance().isAutoLoginSupported()) {
            CommonReportUtils.sendUnexpectedLoginType(loginType);
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(CommonAutoLoginActivity.this));
            intent.putExtra("type", 51);
            sendBroadcast(intent);
        }
    }
}
