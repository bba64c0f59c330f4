/*
 * Runs the UILess login sequence from a window that is zero pixels tall, pinned to the top and not
 * focusable, so it takes no input. Login results reach onLoginSuccess and onLoginFail. A failure
 * goes first to LoginErrorHandler, which may start a captcha answered through captchaCallback, and
 * then to handleLoginError. That method, by login type, reports and finishes, retries, or calls
 * loginWithSession. loginWithSession tries Play Games, then quick login, and opens the device-used
 * page when neither strategy exists. captchaRetryEnabled starts true and turns false once
 * loginWithSession runs, which moves later captcha results from auto login to quick login.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountInfo;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.AbroadLoginConnection;
import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.LoadingDialog2;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * UILess 版本自动登录中间页
 */
@NotifyLifeCycle
public class UILessAutoLoginActivity extends CommonAutoLoginActivity
        implements BaseLoginStrategy.LoginCallback2 {

    public static final String TAG = "UILessAutoLoginActivity";

    /**
     * Read from the intent extra "session_id", and -1 when the extra is absent. It goes into every
     * session-end report here and into the params of the session login.
     */
    public int sessionId2;

    /**
     * Handle of the abroad login dialog. startAbroadLogin reuses it while it is active, and
     * onDestroy closes it.
     */
    public AbroadLoginConnection loginConnection;

    /**
     * Holds the Play Games strategy made by the latest loginWithSession, or null when the factory
     * gave none.
     */
    public BaseLoginStrategy loginStrategy2;
    //为 true 时验证码通过后重新自动登录，否则走 quick 登录
    public boolean captchaRetryEnabled = true;

    /**
     * One map is reused across captcha passes. Each complete success clears it and fills in ticket
     * and randstr, and loginWithSession then adds session_id to this same map.
     */
    public HashMap<String, String> captchaParams = new HashMap<>();
    //验证码回调
    public CaptchaManager.CaptchaCallback captchaCallback = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onFail(String msg, int type) {
            LLog.d(TAG, "captcha onFail");
            // A closed or failed captcha ends the login that asked for it (the auto login, or the
            // quick login after it) with the captcha's code. A success missing its ticket or
            // randstr still restarts the captcha.
            AccountSwitcher.getInstance().notifyLoginFailed(UILessAutoLoginActivity.this,
                    captchaRetryEnabled ? LoginType.TYPE_AUTO_LOGIN : LoginType.TYPE_QUICK_LOGIN, type);
            CommonUtils.showError(UILessAutoLoginActivity.this, type);
            CommonReportUtils.sendSessionEndLog(sessionId2, type);
            finish();
        }

        //验证成功之后的返回参数ticket、randstr
        @Override
        public void onSucc(String appid, String ticket, String randstr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randstr);
            // Both ticket and randstr must be non-empty. Otherwise the captcha restarts with this
            // same callback, so it can repeat until a full result or onFail.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr)) {
                captchaParams.clear();
                captchaParams.put("captcha_ticket", ticket);
                captchaParams.put("captcha_randstr", randstr);
                if (captchaRetryEnabled) {
                    startAutoLogin(captchaParams);
                } else {
                    loginWithSession(captchaParams);
                }
            } else {
                CaptchaManager.getInstance().startCaptcha(UILessAutoLoginActivity.this, "qq", "", "", "", false, captchaCallback);
            }
        }
    };

    /**
     * Fallback from auto login. It builds params with the session id and tries the Play Games
     * strategy; when the factory has none, it tries quick login with this activity as the
     * callback. A null map becomes a new one, and a given map gains session_id in place.
     */
    private void loginWithSession(HashMap<String, String> captchaParams) {
        reportUnexpectedLoginType(sessionId2);
        // From here on, a passed captcha comes back to this method instead of auto login, and a
        // failed captcha is reported as a quick-login failure.
        captchaRetryEnabled = false;
        if (captchaParams == null) {
            captchaParams = new HashMap<>();
        }
        // A final alias, so the anonymous callback below can use the same map.
        final HashMap<String, String> params = captchaParams;
        params.put("session_id", String.valueOf(sessionId2));

        // Used only for the Play Games strategy. A Play Games failure, or one with a null
        // strategy, retries with quick login using this callback itself. A quick-login failure
        // then returns here, passes the non-Play-Games check and ends the session.
        BaseLoginStrategy.LoginCallback2 callback2 = new BaseLoginStrategy.LoginCallback2() {
            @Override
            public void onSuccess(int errorType, Map<String, String> headers, BaseLoginStrategy strategy2) {
            }

            @Override
            public void onFail(int errorType, Map<String, String> headers, BaseLoginStrategy strategy2) {
                if (strategy2 != null && strategy2.getType() != LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                    AccountSwitcher.getInstance().notifyLoginFailed(UILessAutoLoginActivity.this, LoginType.TYPE_QUICK_LOGIN, errorType);
                    CommonReportUtils.sendSessionEndLog(getSessionId(UILessAutoLoginActivity.this), errorType);
                    UILessAutoLoginActivity.this.finish();
                } else {
                    params.put("session_id", String.valueOf(sessionId2));
                    BaseLoginStrategy quickStrategy = LoginStrategyFactory.getInstance().createStrategy(UILessAutoLoginActivity.this, LoginType.TYPE_QUICK_LOGIN, this);
                    // With no quick strategy, the device-used page opens with ACTION_TYPE 5 and
                    // this activity closes.
                    if (quickStrategy == null) {
                        LLog.d(TAG, "quick strategy is close");
                        Intent intent = new Intent(UILessAutoLoginActivity.this, UILessUserDeviceUsedActivity.class);
                        intent.putExtra("ACTION_TYPE", 5);
                        startActivity(intent);
                        UILessAutoLoginActivity.this.finish();
                    } else {
                        quickStrategy.startLogin(null, params);
                    }
                }
            }
        };

        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(UILessAutoLoginActivity.this,
                LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, callback2);//play
        loginStrategy2 = strategy;
        // Without Play Games, quick login reports to this activity's own onSuccess and onFail
        // further down.
        if (strategy == null) {//其它
            strategy = LoginStrategyFactory.getInstance().createStrategy(UILessAutoLoginActivity.this,
                    LoginType.TYPE_QUICK_LOGIN, UILessAutoLoginActivity.this);
            if (strategy == null) {
                LLog.d(TAG, "quick strategy is close");
                Intent intent = new Intent(UILessAutoLoginActivity.this, UILessUserDeviceUsedActivity.class);
                intent.putExtra("ACTION_TYPE", 5);
                startActivity(intent);
                UILessAutoLoginActivity.this.finish();
            } else {
                strategy.startLogin(null, params);
            }
        } else {
            strategy.startLogin(null, params);
        }
        // loginObserver is registered on each call and removed in onDestroy.
        SDKRuntime.getInstance().addObserver(loginObserver, 0);
    }


    /**
     * These static helpers give the AbroadLoginCallback in startAbroadLogin access, through an
     * explicit instance, to this activity's user, loading message, switch page and auto login.
     */
    private static User setLoginUser(UILessAutoLoginActivity au, User u) {
        au.autoLoginUser = u;
        return au.autoLoginUser;
    }

    private static User getLoginUser(UILessAutoLoginActivity au) {
        return au.autoLoginUser;
    }

    private static void showMessage(UILessAutoLoginActivity au, String m) {
        au.showLoading(m);
    }

    private static void openSwitchActivity(UILessAutoLoginActivity au, boolean f) {
        au.openSwitchPage(f);
    }

    private static void startLoginWithParams(UILessAutoLoginActivity au, HashMap p) {
        au.startAutoLogin(p);
    }

    private static int getSessionId(UILessAutoLoginActivity au) {
        return au.sessionId2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CaptchaManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Shrinks the window to zero height at the top. FLAG_NOT_TOUCH_MODAL passes touches
        // outside it to windows behind, and FLAG_NOT_FOCUSABLE keeps key input away from it.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            window.setGravity(Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            sessionId2 = intent.getIntExtra("session_id", -1);
        }

        // The bind observer stays registered from here until onDestroy.
        SDKRuntime.getInstance().addObserver(bindObserver, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loginObserver is removed whether or not loginWithSession ever added it.
        SDKRuntime.getInstance().deleteObserver(bindObserver);
        SDKRuntime.getInstance().deleteObserver(loginObserver);
        // An open abroad login dialog is closed so it does not outlive the activity.
        if (loginConnection != null) {
            if (loginConnection.isActive()) {
                loginConnection.close();
            }
            loginConnection = null;
        }
    }

    /**
     * Ends a successful login: it notifies AccountSwitcher, closes the session with code 0 and
     * finishes. onLoginSuccess has already called hideLoading before this.
     */
    private void dismissLoading() {
        AccountSwitcher.getInstance().notifyLoginSuccess(this);
        CommonReportUtils.sendSessionEndLog(sessionId2, 0);
        finish();
    }

    /**
     * Handles failures that LoginErrorHandler did not take. The login type comes from the request
     * headers. A null request goes straight to loginWithSession, while a type that cannot be
     * parsed returns with nothing reported and the activity left open.
     */
    private void handleLoginError(int errCode, Map<String, String> request) {
        if (request != null) {
            LoginType type = Constants.HttpsConstants.parseLoginTypeFromAttrs(request);
            if (type == null) {
                LLog.e(TAG, "type is null");
                return;
            }
            // 根据loginType对登录错误处理
            switch (type) {
                case TYPE_QUICK_LOGIN:
                    AccountSwitcher.getInstance().notifyLoginFailed(this, type, errCode);
                    // Code -2 ends the session without showing an error; any other code shows it
                    // first.
                    if (errCode == -2) {
                        LLog.d(TAG, "TYPE_QUICK_LOGIN failed error_code = " + errCode);
                        CommonReportUtils.sendSessionEndLog(sessionId2, errCode);
                        finish();
                    } else {
                        CommonUtils.showError(this, errCode);
                        CommonReportUtils.sendSessionEndLog(sessionId2, errCode);
                        finish();
                    }

                    return;

                case TYPE_GOOGLE_LOGIN:

                    // Google login failures go to the Google-specific notifier, then show the
                    // error and end the session.
                    AccountSwitcher.getInstance().notifyGoogleLoginFailed(this, type, errCode);
                    CommonUtils.showError(this, errCode);
                    CommonReportUtils.sendSessionEndLog(sessionId2, errCode);
                    finish();

                    return;

                // A Play Games failure retries once as quick login with no params. If quick login
                // is unavailable, the device-used page opens instead.
                case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                    BaseLoginStrategy quickStrategy = LoginStrategyFactory.getInstance().createStrategy(UILessAutoLoginActivity.this,
                            LoginType.TYPE_QUICK_LOGIN, UILessAutoLoginActivity.this);
                    if (quickStrategy == null) {
                        LLog.d(TAG, "quick strategy is close");
                        Intent intent = new Intent(UILessAutoLoginActivity.this, UILessUserDeviceUsedActivity.class);
                        intent.putExtra("ACTION_TYPE", 5);
                        startActivity(intent);
                        finish();
                    } else {
                        quickStrategy.startLogin();
                    }
                    return;

                case TYPE_AUTO_LOGIN:
                    // For 113 or 11025, a saved auto-login user bound to any account gets a toast
                    // and the new-account dialog. With no saved user, or one bound to none, the
                    // break leads to loginWithSession(null). Other codes end the same way as quick
                    // login.
                    if (errCode == 113 || errCode == 11025) {
                        User mPreUser = SDKRuntime.getInstance().getAutoLoginUser();
                        if (mPreUser != null) {
                            if (mPreUser.userInfo.aboradHasBindAnyOne()) {
                                CommonToast.makeCommonText(this, getString(R.string.lilith_sdk_login_fail), 0).showAtCenter();
                                loginWithNewAccount();
                                return;
                            }
                        } else
                            LLog.re(TAG, "Auto login ERR_SERVER_VALID_FAILED But User is Null");
                    } else {
                        AccountSwitcher.getInstance().notifyLoginFailed(this, type, errCode);
                        if (errCode == -2) {
                            LLog.d(TAG, "TYPE_AUTO_LOGIN failed error_code = " + errCode);
                            CommonReportUtils.sendSessionEndLog(sessionId2, errCode);
                            finish();
                        } else {
                            CommonUtils.showError(this, errCode);
                            CommonReportUtils.sendSessionEndLog(sessionId2, errCode);
                            finish();
                        }
                        return;
                    }
                    break;
                // Any other login type returns with no report and no fallback.
                default:
                    return;
            }
        } else {
            LLog.re(TAG, "request is null, go quick login");
        }

        //未兜底的失败，quick登录
        loginWithSession(null);
    }

    private void loginWithNewAccount() {
        // Opens the abroad login dialog with the new-login note as its text.
        final String noGmailForLogin = getString(R.string.lilith_sdk_new_login);
        startAbroadLogin(noGmailForLogin);
    }

    /**
     * Opens the switch page with ACTION_TYPE 1 and this session's id. isFinish decides whether
     * this activity closes behind it.
     */
    private void openSwitchPage(boolean isFinish) {
        Intent intent = new Intent(this, UILessSwitchActivity.class);
        intent.putExtra("ACTION_TYPE", 1);
        intent.putExtra("session_id", sessionId2);
        startActivity(intent);
        if (isFinish) {
            this.finish();
        }
    }

    private void startAbroadLogin(String abroadNoteText) {
        // A new dialog opens only when none is active, so repeated calls do not stack dialogs.
        if (loginConnection == null || !loginConnection.isActive()) {
            loginConnection = AbroadLoginManager.INSTANCE.showLoginDialog(this, abroadNoteText, false, new AbroadLoginManager.AbroadLoginCallback() {
                @Override
                public void onAccountSelected(AccountInfo accountInfo) {
                    // The picked account becomes the auto-login user, named after the account, and
                    // auto login restarts with no extra params.
                    showMessage(UILessAutoLoginActivity.this, getString(R.string.lilith_sdk_abroad_connecting));

                    UILessAutoLoginActivity.setLoginUser(UILessAutoLoginActivity.this, new User(accountInfo.getUserId(),
                            accountInfo.getToken(), accountInfo.getUserType()));
                    UILessAutoLoginActivity.getLoginUser(UILessAutoLoginActivity.this).setName(accountInfo.getName());
                    startLoginWithParams(UILessAutoLoginActivity.this, null);
                }

                @Override
                public void onCancel() {
                    // Cancel keeps this activity under the switch page, while skip below closes
                    // it.
                    UILessAutoLoginActivity.openSwitchActivity(UILessAutoLoginActivity.this, false);
                }

                @Override
                public void onSkip() {
                    UILessAutoLoginActivity.openSwitchActivity(UILessAutoLoginActivity.this, true);
                }
            });
        }
    }

    /**
     * Any bind result closes the activity. A failure also shows the error, and a success is passed
     * on with false.
     */
    public final BindObserver bindObserver = new BindObserver() {
        @Override
        public void onFail(int errCode, Map<String, String> headers, JSONObject failData) {
            LLog.d(TAG, "Bind failed, errCode = " + errCode);
            CommonUtils.showError(UILessAutoLoginActivity.this, errCode);

            finish();
        }

        @Override
        public void onSuccess(int errCode, Map<String, String> headers, JSONObject resultData) {
            LLog.d(TAG, "Bind success...");
            AccountSwitcher.getInstance().notifyBindSuccess(UILessAutoLoginActivity.this, false);

            finish();
        }
    };

    @Override
    public void onLoginFail(int errCode, Map<String, String> headers, JSONObject failData) {
        super.onLoginFail(errCode, headers, failData);

        hideLoading();
        LLog.d(TAG, "onLoginFail errCode = " + errCode + "request = " + headers);
        // LoginErrorHandler gets the first chance, with captchaCallback for captcha cases.
        // handleLoginError runs only when it returns false.
        if (!LoginErrorHandler.handleLoginFail(UILessAutoLoginActivity.this, errCode,
                headers, false, captchaCallback)) {
            handleLoginError(errCode, headers);
        }
    }

    @Override
    public void onLoginSuccess(Map<String, String> headers, JSONObject resultData) {
        super.onLoginSuccess(headers, resultData);

        hideLoading();
        // An intercepted result goes to LoginErrorHandler and skips the success handling.
        if (LoginErrorHandler.isIntercepted(resultData)) {
            LoginErrorHandler.handleIntercept(this, 7);
            return;
        }
        // Null headers, or a type that cannot be parsed, leave the activity open with nothing
        // reported.
        if (headers != null) {
            LoginType type = Constants.HttpsConstants.parseLoginTypeFromAttrs(headers);
            if (type == null) {
                LLog.e(TAG, "type is null");
                return;
            }
            switch (type) {
                case TYPE_AUTO_LOGIN: //自动登录成功
                case TYPE_QUICK_LOGIN:
                case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                    dismissLoading();
                    break;

                case TYPE_GOOGLE_LOGIN:
                    // Unlike the other success types, Google login reports and ends the session
                    // but does not finish the activity.
                    AccountSwitcher.getInstance().notifyGoogleLoginSuccess(this);
                    CommonReportUtils.sendSessionEndLog(sessionId2, 0);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void handleAutoLoginUnavailable() {
        // When auto login is unavailable, the session login is used directly.
        loginWithSession(null);
    }

    @Override
    public BaseLoginStrategy.LoginCallback2 getLoginParams() {
        // Returns this activity, so its onSuccess and onFail below act as the strategy callback.
        return this;
    }

    @Override
    public void onSuccess(int error, Map<String, String> headers, BaseLoginStrategy strategy) {
        //do nothing
    }

    @Override
    public void onFail(int error, Map<String, String> headers, BaseLoginStrategy strategy) {
        // The loading dialog is dismissed on any failure. With a null strategy nothing else
        // happens and the activity stays open.
        LoadingDialog2 dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (strategy != null) {
            AccountSwitcher.getInstance().notifyLoginFailed(this, strategy.getType(), error);
            finish();
        }
    }
}
