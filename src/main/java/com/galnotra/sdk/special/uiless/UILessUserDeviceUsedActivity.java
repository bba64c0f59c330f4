/*
 * Runs an email sign-in screen that starts by checking whether the account is bound, then routes
 * the user to a password login, a register activity or a forgot-password activity. The
 * account-check callback reads the server response and either reveals the password field,
 * switching the next button's tag from "next" to "login", or opens a register activity. Login
 * results come back through loginListener, which hides the loading indicator and then either
 * starts the account switcher login and ends the session log, or sends errors through
 * LoginErrorHandler with the captcha callback. Both observers are added in onResume and removed in
 * onPause, so results only reach the activity while it is in the foreground. lastStrategy and
 * loginParams hold the latest login request so a captcha retry can resend it with the ticket
 * added.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.AccountCheckCallback;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.CipherUtil;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.EmailCodeHandler;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NotifyLifeCycle
public class UILessUserDeviceUsedActivity extends UILessLoginBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseLoginStrategy.StrategyCallback {

    public static final String TAG = "UILessUserDeviceUsedActivity";
    /**
     * Read from the "session_id" extra, -1 when absent, and forwarded to every activity this
     * screen starts and to the login request and session-end logs.
     */
    public int sessionId;

    /**
     * This class only ever assigns 0; it is passed as the "type" extra and, in email login, as
     * "auth_type".
     */
    public int accountType = 0;

    /**
     * 5:第三方登录
     **/
    public int actionType = 0;

    /**
     * Updated from the check response or cleared on result code 903, then read to choose between
     * the login form and registration and forwarded to the register page.
     */
    public boolean hasPass = false;

    /*
     * 验证账户回调
     */
    public final AccountCheckCallback checkListener = new AccountCheckCallback() {
        @Override
        public void checkFail(int type, int resultCode, Map<String, String> params, JSONObject response) {
            // The loading indicator is hidden before branching so it never stays up on any failure
            // path, including the exception path.
            dismissCheckLoading(UILessUserDeviceUsedActivity.this);

            try {
                // Result code 903 clears hasPass and sends the user to the register page, which
                // therefore receives has_pass false; any other code is shown as an error.
                if (resultCode == 903) {
                    setHasPass(UILessUserDeviceUsedActivity.this,false);
                    goToRegister(UILessUserDeviceUsedActivity.this);
                } else {
                    CommonUtils.showError(UILessUserDeviceUsedActivity.this, resultCode);
                }
            } catch (Exception e) {
                CommonUtils.showErrorWithMessage(UILessUserDeviceUsedActivity.this, resultCode, getResources().getString(
                        R.string.lilith_sdk_err_connection), null);
                e.printStackTrace();
            }
        }

        @Override
        public void checkSuccess(int type, int resultCode, Map<String, String> params, JSONObject response) {
            hideLoadingIndicator(UILessUserDeviceUsedActivity.this);

            try {
                // has_app_uid defaults to false when missing, so a response without it leads to
                // registration.
                boolean hasPlayer = false;
                if (response.has("has_app_uid")) {
                    hasPlayer = response.getBoolean("has_app_uid");
                }
                // has_pass is only overwritten when present; otherwise the earlier value is kept.
                if (response.has("has_pass")) {
                    setHasPass(UILessUserDeviceUsedActivity.this,response.getBoolean("has_pass"));
                }

                // Example: has_app_uid true and has_pass true reveals the password form;
                // has_app_uid true and has_pass false starts the register activity with
                // ACTION_TYPE 1; has_app_uid false opens the register page with ACTION_TYPE 9.
                if (hasPlayer) {
                    if (isHasPass(UILessUserDeviceUsedActivity.this)) {
                        showAccountExistsHint(UILessUserDeviceUsedActivity.this);
                    }else {
                        resetToastLock();
                    }
                } else {
                    goToRegister(UILessUserDeviceUsedActivity.this);
                }
            } catch (JSONException e) {
                showErrorMessage(UILessUserDeviceUsedActivity.this,getResources().getString(
                        R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
                e.printStackTrace();
            }
        }
    };

    /**
     * 登录结果回调
     */
    public final LoginObserver loginListener = new LoginObserver() {

        @Override
        public void onFail(int result, Map<String, String> inputParams, JSONObject response) {
            dismissFailLoading(UILessUserDeviceUsedActivity.this);

            // For result 11027 the wrap step runs first with the stored loginParams, and the
            // generic error handling below still runs afterwards.
            if (result == 11027) {
                thirdLoginNeedWrapWithIdAndToken(inputParams, response, loginParams);
            }

            // The session-end log is only sent when LoginErrorHandler reports it did not handle
            // the code itself, for example by showing a captcha.
            if (!LoginErrorHandler.handleLoginError(UILessUserDeviceUsedActivity.this, result, inputParams, getCaptchaListener(UILessUserDeviceUsedActivity.this))) {
                    CommonReportUtils.sendSessionEndLog(getSessionId(UILessUserDeviceUsedActivity.this), result);
                }
        }

        @Override
        public void onSuccess(int result, Map<String, String> inputParams, JSONObject response) {
            dismissSuccessLoading(UILessUserDeviceUsedActivity.this);

            // After a successful login, control moves on to AccountSwitcher, and the session is
            // then closed with result 0.
            startLoginFlow(UILessUserDeviceUsedActivity.this);

            CommonReportUtils.sendSessionEndLog(getSessionId(UILessUserDeviceUsedActivity.this), 0);
        }
    };

    /**
     * Used when a login error needs a captcha; on success it replays the last login with the
     * captcha values added.
     */
    public CaptchaManager.CaptchaCallback captchaListener = new CaptchaManager.CaptchaCallback() {

        @Override
        public void onSucc(String captchaType, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);
            // An empty ticket or random string shows the captcha again with this same callback, so
            // the user stays in the captcha loop until both values are non-empty.
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {//拦截错误
                CaptchaManager.getInstance().showCaptcha(UILessUserDeviceUsedActivity.this, "qq", "", "", "", false, captchaListener);
                return;
            }
            // Copies loginParams so the captcha fields are added to a new map and the stored
            // request stays unchanged for later retries.
            HashMap<String, String> map = new HashMap<>(loginParams);
            map.put("captcha_ticket", ticket);
            map.put("captcha_randstr", randStr);

            startLoading(UILessUserDeviceUsedActivity.this, getString(R.string.lilith_sdk_abroad_connecting));
            ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(map, null, lastStrategy);
        }

        @Override
        public void onFail(String msg, int errorCode) {
            LLog.d(TAG, "captcha onFail");
            CommonUtils.showError(UILessUserDeviceUsedActivity.this, errorCode);
        }
    };

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CaptchaManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras fall back to ACTION_TYPE 0 and session_id -1.
        Intent integerExtra = getIntent();
        if (integerExtra != null) {
            actionType = integerExtra.getIntExtra("ACTION_TYPE", 0);
            sessionId = integerExtra.getIntExtra("session_id" ,-1);
        }

        leftTitleButton.setVisibility(View.GONE);
        rightTitleButton.setVisibility(View.GONE);

        titleText.setText(R.string.lilith_sdk_new_login_account);
        contextText.setText(R.string.lilith_sdk_new_login_account_content);

        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        switchButton.setVisibility(View.GONE);

        // The "next" tag makes the first tap of the next button send an email code; openUserInfo
        // later changes it to "login".
        nextButton.setTag("next");

        // Starts the bound-account check whose result arrives in checkListener, so that callback
        // drives the first visible change of this screen.
        checkBoundUser(actionType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFail(int result, Map<String, String> inputParams, BaseLoginStrategy strategy) {
        LLog.w(TAG, "errCode==" + result + "==" + ((strategy != null) ?
                strategy.getType() : ""));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked item's tag must be an Integer login type, since dispatchLoginType casts it
        // directly.
        dispatchLoginType(view.getTag());
    }

    @Override
    public void onPause() {
        // Removing the observers here pairs with onResume, preventing callbacks into a paused
        // screen and duplicate registration on the next resume.
        super.onPause();

        // 移除观察者
        removeObserver(checkListener);
        removeObserver(loginListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 添加观察者
        addObserver(checkListener, 0);
        addObserver(loginListener, 0);

        // Clears any loading indicator left from before the pause, since results that arrived
        // while paused were not delivered here.
        hideLoading();
    }

    @Override
    public void onSuccess(int result, Map<String, String> inputParams, BaseLoginStrategy strategy) {
        // Keeps the strategy and parameters of the latest request so the captcha callback can
        // retry it.
        lastStrategy = strategy;
        loginParams = inputParams;
    }

    /**
     * Only restores the default content text; it does not hide the loading indicator.
     */
    public void dismissLoadingDialog() {
        contextText.setText(R.string.lilith_sdk_new_login_account_content);
    }

    @Override
    public void resetToastLock() {

        Intent intent = new Intent(this, UILessRegisterActivity.class);
        intent.putExtra("ACTION_TYPE", 1);
        intent.putExtra("type", accountType);
        intent.putExtra("phone", accountInput.getText().toString().trim());
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    @Override
    public void onForgetClick() {
        Intent intent = new Intent(this, UILessForgetPassActivity.class);
        intent.putExtra("ACTION_TYPE", actionType);
        intent.putExtra("type", accountType);
        intent.putExtra("phone", accountInput.getText().toString().trim());
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    @Override
    public void onNextClick() {

        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account) || !account.contains("@")){
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        if("login".equals(nextButton.getTag().toString())){
            emailPasswordLogin ();
        }else {
            sendEmailCode ();
        }
    }

    /**
     * Reveals the password and forgot-code rows and relabels the button, after which onNextClick
     * runs password login.
     */
    private void openUserInfo() {
        codeForgetLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.lilith_sdk_new_login);

        contextText.setText(getString(R.string.lilith_park_sdk_uiless_email_login_has_register_context));

        nextButton.setTag("login");
    }

    private void openRegisterPage() {
        LLog.reportTraceLog(TAG, "register new account");

        Intent intent = new Intent(this, UILessRegisterActivity.class);
        intent.putExtra("type", accountType);
        intent.putExtra("ACTION_TYPE", 9);
        intent.putExtra("FROM_TYPE", 8);
        intent.putExtra("phone", accountInput.getText().toString().trim()); // 账号
        intent.putExtra("has_pass", hasPass);
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    // 账号密码登录
    private void emailPasswordLogin() {

        Map<String, String> map = new HashMap<String, String>();
        String account = accountInput.getText().toString().trim();

        // The strategy is created and stored in lastStrategy even if the password check below
        // rejects the input.
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(
                this, LoginType.TYPE_EMAIL_LOGIN, this);

        if (!TextUtils.isEmpty(account) && account.contains("@")){

            this.lastStrategy = strategy;
            accountType = 0;
            map.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            String passwordStr = passwordInput.getText().toString().trim();
            if (!ParamsUtils.isValidPassword(passwordStr)) {
                showToastResource(R.string.lilith_sdk_password_format_error);
                return;
            }
            map.put("player_id", account.trim());
            // Only a digest of the password with a fixed suffix appended is sent; the plain
            // password is not put in the map.
            map.put("pass", CipherUtil.digest(passwordStr + "PassHandler"));
            map.put("auth_type", String.valueOf(accountType));
            map.put("account", account.trim());
            map.put("session_id", String.valueOf(sessionId));

            this.loginParams = map;
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(map, null, strategy);
        }else {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
        }
    }

    // 邮箱验证码发送
    private void sendEmailCode() {
        String account = accountInput.getText().toString().trim();

        if (!TextUtils.isEmpty(account) && account.contains("@")){
            accountType = 0;
            // 发送验证码
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            ((EmailCodeHandler) SDKRuntime.getInstance().getHandler(15)).sendCode(account, accountType);
        }else {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
        }
    }

    private void startAccountLogin() {
        // Hands the post-login flow to AccountSwitcher using this activity.
        LLog.reportTraceLog(TAG, "login", "login");

        AccountSwitcher.getInstance().login(this);
    }

    /**
     * Each listed type picks its matching inherited strategy and only starts third-party login
     * when actionType is 5 and that strategy exists; any other type is just logged.
     */
    private void dispatchLoginType(Object tag) {

        BaseLoginStrategy strategy = null;

        switch ((Integer) tag) {

            case 11:
                strategy = loginStrategyType11;
                if (strategy != null && actionType == 5) {
                    strategy.startThirdLogin(sessionId);
                }
                break;
            case 15:
                strategy = loginStrategyType15;
                if (strategy != null && actionType == 5) {
                    strategy.startThirdLogin(sessionId);
                }
                break;
            case 16:
                strategy = loginStrategyType16;
                if (strategy != null && actionType == 5) {
                    strategy.startThirdLogin(sessionId);
                }
                break;
            case 9:
                strategy = loginStrategyType9;
                if (strategy != null && actionType == 5) {
                    strategy.startThirdLogin(sessionId);
                }
                break;
            case 10:
                strategy = loginStrategyType10;
                if (strategy != null && actionType == 5) {
                    strategy.startThirdLogin(sessionId);
                }
                break;
            case 2:
                strategy = loginStrategyType2;
                if (strategy != null && actionType == 5) {
                    strategy.startThirdLogin(sessionId);
                }
                break;
            default:
                LLog.d("UILessUserInfoActivity", "type wrong");
                break;
        }
    }

    /**
     * The static helpers below take the activity explicitly and forward to its members, letting
     * the anonymous callbacks reach private methods and fields.
     */
    public static int getSessionId (UILessUserDeviceUsedActivity activity){
        return activity.sessionId;
    }

    public static CaptchaManager.CaptchaCallback getCaptchaListener (UILessUserDeviceUsedActivity activity){
        return activity.captchaListener;
    }

    /**
     * Returns the value just assigned, so callers can use it directly.
     */
    public static boolean setHasPass (UILessUserDeviceUsedActivity activity, boolean hasPass){
        return activity.hasPass = hasPass;
    }

    public static boolean isHasPass (UILessUserDeviceUsedActivity activity){
        return activity.hasPass;
    }

    public static void showAccountExistsHint(final UILessUserDeviceUsedActivity activity) {
        activity.openUserInfo();
    }

    public static void goToRegister(final UILessUserDeviceUsedActivity activity) {
        activity.openRegisterPage();
    }

    public static void dismissCheckLoading(UILessUserDeviceUsedActivity activity) {
        activity.hideLoading();
    }

    public static void hideLoadingIndicator(UILessUserDeviceUsedActivity activity) {
        activity.hideLoading();
    }

    public static void showErrorMessage(UILessUserDeviceUsedActivity activity,String msg) {
        activity.showToast(msg);
    }

    public static void dismissSuccessLoading(UILessUserDeviceUsedActivity activity) {
        activity.hideLoading();
    }

    public static void startLoginFlow(UILessUserDeviceUsedActivity activity) {
        activity.startAccountLogin();
    }

    public static void dismissFailLoading(UILessUserDeviceUsedActivity activity) {
        activity.hideLoading();
    }

    /**
     * Shows the loading indicator with the given message, as done before a captcha retry.
     */
    public static void startLoading(UILessUserDeviceUsedActivity activity, String msg) {
        activity.showLoading(msg);
    }
}
