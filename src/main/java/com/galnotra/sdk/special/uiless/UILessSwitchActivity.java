/*
 * Runs the email-account login or switch screen. onCreate and onNewIntent read the flow's extras,
 * and results of the account check arrive at accountCheckCallback. That callback either reveals
 * the password form, opens UILessRegisterActivity for code login or registration, or shows an
 * error. With the form revealed, onNextClick submits a login whose outcome reaches loginCallback,
 * which reports success or failure through AccountSwitcher and session-end logs. loginParams and
 * lastStrategy are shared state: a captcha retry copies the params and resubmits them with the
 * same strategy.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.AccountCheckCallback;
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

/**
 * Screen that lets a user log in to or switch to an email account, and serves as the
 * login-strategy callback for third-party logins chosen from a list.
 */
@NotifyLifeCycle
public class UILessSwitchActivity extends UILessLoginBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BaseLoginStrategy.LoginCallback2 {
    public static final String TAG = "UILessSwitchActivity";

    /**
     * Sent as "type" to the next activity. requestEmailCode and loginWithEmail reset it to 0
     * before use.
     */
    public int authType = 0;

    /**
     * Flow mode from the ACTION_TYPE extra. 1 selects the login title, 3 reports a switch rather
     * than a login on success, and only 1, 3 and 10 allow account-check and strategy branches to
     * proceed.
     */
    public int actionType = 0;
    /**
     * Origin from the FROM_TYPE extra. 2 and 4 decide which failure is reported when the user
     * backs out or closes.
     */
    public int fromType = 0;
    /**
     * Session id from the intent, -1 when absent. It is forwarded to child activities, login
     * params, third-party logins and session-end logs.
     */
    public int sessionId4;

    /**
     * Whether the checked account has a password. Filled from the check response and forwarded to
     * registration as "has_pass".
     */
    public boolean hasPass = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("FROM_TYPE", 0);
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            // A missing session_id extra yields -1 rather than the int default of 0.
            sessionId4 = intent.getIntExtra("session_id", -1);
        }
        leftTitleButton.setVisibility(View.GONE);
        rightTitleButton.setVisibility(View.VISIBLE);

        // Only actionType 1 gets the "login account" title. Every other value, including 3 and 10,
        // shows "switch account".
        if (actionType == 1) {
            titleText.setText(R.string.lilith_sdk_new_login_account);
        } else {
            titleText.setText(R.string.lilith_sdk_new_switch_account);
        }
        contextText.setText(R.string.lilith_sdk_new_login_account_content);
        // Masks the password field, which stays hidden until openUserInfo shows its layout.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        switchButton.setVisibility(View.GONE);
        // The "next" tag makes onNextClick request an email code until openUserInfo changes it to
        // "login".
        nextButton.setTag("next");

        checkBoundUser(actionType);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LLog.d(TAG, "onNewIntent: ");
        if (intent != null) {
            // Compares the stored value with the incoming extra before the fields are overwritten
            // below. Swapping the order would make the comparison always equal.
            if(actionType != intent.getIntExtra("ACTION_TYPE", 0)){
                updateNextButton();
            }
            fromType = intent.getIntExtra("FROM_TYPE", 0);
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            sessionId4 = intent.getIntExtra("session_id", -1);
            // Unlike onCreate, the content text is reset only in the non-login branch here.
            if (actionType == 1) {
                titleText.setText(R.string.lilith_sdk_new_login_account);
            } else {
                titleText.setText(R.string.lilith_sdk_new_switch_account);
                contextText.setText(R.string.lilith_sdk_new_login_account_content);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the two registrations made in onResume.
        unregLoginHandlerObserver(accountCheckCallback);
        unregLoginHandlerObserver(loginCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        regLoginHandlerObserver(accountCheckCallback, 0);
        regLoginHandlerObserver(loginCallback, 0);

        updateScale();
    }

    @Override
    public void onBackPressed() {
        // Backing out reports a switch failure (10020014) for fromType 2 or a login failure
        // (10020015) for fromType 4. Other origins just close.
        if (fromType == 2) {
            AccountSwitcher.getInstance().notifySwitchFail(UILessSwitchActivity.this, LoginType.TYPE_NONE, 10020014);
        } else if (fromType == 4){
            AccountSwitcher.getInstance().notifyLoginFail(UILessSwitchActivity.this, LoginType.TYPE_NONE, 10020015);
        }
        super.onBackPressed();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }

    /**
     * Only restores the default content text; nothing else on screen is touched.
     */
    public void dismissLoadingDialog() {
        contextText.setText(R.string.lilith_sdk_new_login_account_content);
    }

    @Override
    public void resetToastLock() {

        LLog.reportTraceLog(TAG, "switch account by code login");
        Intent intent = new Intent(UILessSwitchActivity.this, UILessRegisterActivity.class);
        intent.putExtra("ACTION_TYPE", actionType);
        intent.putExtra("type", authType);
        intent.putExtra("phone", accountInput.getText().toString().trim());
        intent.putExtra("session_id", sessionId4);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Lets CaptchaManager consume results from any captcha screen it started.
        CaptchaManager.getInstance().onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // The row view's tag must be an Integer; onLoginTypeSelected casts it, so a null or
        // non-Integer tag throws.
        onLoginTypeSelected(view.getTag());
    }

    @Override
    public void onSuccess(int type, Map<String, String> map, BaseLoginStrategy strategy) {
        // Keeps the strategy and its params so loginCallback and captchaCallback can reuse them
        // later.
        this.lastStrategy = strategy;
        this.loginParams = map;
    }

    @Override
    public void onFail(int errCode, Map<String, String> map, BaseLoginStrategy strategy) {
        // Strategy failures are only logged; the screen state is left unchanged.
        LLog.w("UILessSwitchActivity","errCode==" + errCode + "==" + (strategy!=null?strategy.getType():""));
    }

    @Override
    public void onForgetClick() {
        // Passes the same flow values as resetToastLock, but opens the forgotten-password screen.
        Intent intent = new Intent(UILessSwitchActivity.this, UILessForgetPassActivity.class);
        intent.putExtra("ACTION_TYPE", actionType);
        intent.putExtra("type", authType);
        intent.putExtra("phone", accountInput.getText().toString().trim());
        intent.putExtra("session_id", sessionId4);
        startActivity(intent);
    }

    @Override
    public void onNextClick() {
        String phoneNumber = accountInput.getText().toString().trim();
        // A blank input or one without '@' is rejected before any request. For example "user"
        // fails, "a@b" passes.
        if(TextUtils.isEmpty(phoneNumber) || !phoneNumber.contains("@")) {//邮箱账号,一定有@符号;
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // The button tag picks the action: "login" submits the password, anything else requests a
        // code.
        if("login".equals(nextButton.getTag().toString())){
            loginWithEmail();
        }else{
            requestEmailCode();
        }
    }

    @Override
    public void onRightTitleClick() {
        // Same failure reporting as onBackPressed, but the activity is closed with finish().
        if (fromType == 2) {
            AccountSwitcher.getInstance().notifySwitchFail(UILessSwitchActivity.this, LoginType.TYPE_NONE, 10020014);
        } else if (fromType == 4){
            AccountSwitcher.getInstance().notifyLoginFail(UILessSwitchActivity.this, LoginType.TYPE_NONE, 10020015);
        }
        finish();
    }

    /**
     * Opens registration with ACTION_TYPE always 9. FROM_TYPE is 6 when actionType is 10, 7 when
     * it is 1, and left out otherwise.
     */
    private void startRegisterActivity() {
        LLog.reportTraceLog(TAG, "register new account");
        Intent intent = new Intent(UILessSwitchActivity.this, UILessRegisterActivity.class);
        intent.putExtra("type", authType);
        if (actionType == 10) {
            intent.putExtra("FROM_TYPE", 6);
        }else if (actionType == 1) {
            intent.putExtra("FROM_TYPE", 7);
        }
        intent.putExtra("ACTION_TYPE", 9);
        intent.putExtra("phone", accountInput.getText().toString().trim());
        intent.putExtra("has_pass", hasPass);
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", sessionId4);
        startActivity(intent);
    }

    // 查询账号状态, 903帐号不存在
    public final AccountCheckCallback accountCheckCallback = new AccountCheckCallback() {
        @Override
        public void checkFail(int cmd, int errCode, Map<String, String> paramsMap, JSONObject node) {
            //903帐号不存在,跳转到注册流程
            updateScale();
            try {
                // 903 means the account does not exist, so hasPass is cleared and registration
                // starts. Any other code shows its error.
                if (errCode == 903) {
                    hasPass = false;
                    startRegisterActivity();
                } else {
                    CommonUtils.showError(UILessSwitchActivity.this, errCode);
                }
            } catch (Exception e) {
                // Any exception while starting registration or showing the error falls back to a
                // generic connection message carrying errCode.
                CommonUtils.showErrorMessage(UILessSwitchActivity.this, errCode, UILessSwitchActivity.this.getResources().getString(R.string.lilith_sdk_err_connection), null);
                e.printStackTrace();
            }
        }

        @Override
        /*
         * has_app_uid 是否有AppUId true：存在  false：不存在
         * has_pass 是否设置了密码 true 设置 false未设置
         */
        public void checkSuccess(int cmd, int errCode, Map<String, String> paramsMap,
                                 JSONObject node) {
            updateScale();
            try {
                // A missing "has_app_uid" counts as false, which sends the user to registration.
                boolean hasAppUId = node.has("has_app_uid") ? node.getBoolean("has_app_uid") : false;
                // Without "has_pass", hasPass keeps its previous value.
                if (node.has("has_pass")) {
                    hasPass = node.getBoolean("has_pass");
                }
                // With an existing account, actionType 1, 3 or 10 chooses password login when
                // hasPass is true and code login otherwise. Any other actionType does nothing
                // here.
                if (hasAppUId) {
                    if (actionType == 3
                            || actionType == 10
                            || actionType == 1) {
                        if (hasPass) {
                            //已设置密码,显示密码登录
                            openUserInfo();
                        } else {
                            resetToastLock();
                        }
                    }
                } else {
                    //没有AppUId,直接跳转到注册流程
                    startRegisterActivity();
                }
            } catch (JSONException e) {
                // A malformed field reports a connection error with fixed code 10021013.
                showToast(getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
                e.printStackTrace();
            }
        }
    };



    //登录流程处理
    public final LoginObserver loginCallback = new LoginObserver() {
        @Override
        public void onFail(int cmd, Map<String, String> params, JSONObject jsonData) {
            updateScale();
            // For cmd 11027 the saved loginParams are passed on before the generic handler runs.
            if (cmd == 11027) {
                thirdLoginNeedWrapWithIdAndToken(params, jsonData, loginParams);
            }
            // A session-end log is sent only when LoginErrorHandler reports it did not handle the
            // error. captchaCallback is supplied so a captcha-based retry can follow.
            if (!LoginErrorHandler.handleLoginError(UILessSwitchActivity.this, cmd, params,
                    captchaCallback)) {
                CommonReportUtils.sendSessionEndLog(sessionId4, cmd);
            }

        }

        @Override
        public void onSuccess(int cmd, Map<String, String> params, JSONObject jsonData) {
            updateScale();
            // Success is reported first, then the session is closed with code 0.
            startLogin();
            CommonReportUtils.sendSessionEndLog(sessionId4, 0);
        }
    };

    /**
     * Reveals the password and forgot-code rows and retags the button so the next click logs in.
     */
    private void openUserInfo() {
        codeForgetLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        contextText.setText(getString(R.string.lilith_park_sdk_uiless_email_login_has_register_context));
        nextButton.setText(R.string.lilith_sdk_new_login);
        nextButton.setTag("login");
    }

    private void requestEmailCode() {
        String email = accountInput.getText().toString().trim();
        if(TextUtils.isEmpty(email) || !email.contains("@")) {//邮箱账号,一定有@符号;
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // Codes are always requested with auth type 0.
        authType = 0;
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        // Handler 15 is cast to EmailCodeHandler; the cast fails if another type is registered
        // there.
        EmailCodeHandler handler = (EmailCodeHandler) SDKRuntime.getInstance().getHandler(15);
        handler.requestCode(email, authType);
    }

    private void loginWithEmail() {
        Map<String, String> paramsMap = new HashMap<>();
        String email = accountInput.getText().toString().trim();

        // The strategy is created before validation, but it becomes lastStrategy only after the
        // address check passes.
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(UILessSwitchActivity.this,LoginType.TYPE_EMAIL_LOGIN,UILessSwitchActivity.this);
        if(TextUtils.isEmpty(email) || !email.contains("@")) {//邮箱账号,一定有@符号;
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        lastStrategy = strategy;
        authType = 0;
        String pass = passwordInput.getText().toString().trim();
        // A bad password returns after lastStrategy is updated but before loginParams changes.
        if(!ParamsUtils.isValidPassword(pass)) {
            showToastResource(R.string.lilith_sdk_password_format_error);
            return;
        }
        paramsMap.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        paramsMap.put("player_id", email.trim());
        // Only a digest of the password plus the "PassHandler" suffix is sent, never the plain
        // text.
        paramsMap.put("pass",CipherUtil.digest(pass + "PassHandler"));
        paramsMap.put("auth_type", String.valueOf(authType));
        paramsMap.put("account", email.trim());
        paramsMap.put("session_id", String.valueOf(sessionId4));
        // Saved so captchaCallback can resend the same request with captcha fields added.
        loginParams = paramsMap;

        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(paramsMap, null, strategy);
    }

    private void startLogin() {
        // actionType 3 reports a completed switch; every other value reports a login.
        if (actionType == 3) {
            LLog.reportTraceLog(TAG, "login", "switch");
            AccountSwitcher.getInstance().notifySwitchSuccess(UILessSwitchActivity.this);
        } else {
            LLog.reportTraceLog(TAG, "login", "login");
            AccountSwitcher.getInstance().notifyLoginSuccess(UILessSwitchActivity.this);
        }
    }


    private void onLoginTypeSelected(Object type) {
        BaseLoginStrategy strategy = null;
        // For each known type, a missing strategy returns at once. If actionType is not 1, 3 or
        // 10, strategy stays null and nothing starts. Unknown types are only logged.
        switch ((Integer) type) {
            case 2:
                if (loginStrategyType2 == null) {
                    return;
                }
                if (actionType == 3
                        || actionType == 10
                        || actionType == 1) {
                    strategy = loginStrategyType2;
                }
                break;
            case 15:
                if (loginStrategyType15 == null) {
                    return;
                }
                if (actionType == 3
                        || actionType == 10
                        || actionType == 1) {
                    strategy = loginStrategyType15;
                }
                break;
            case 16:
                if (loginStrategyType16 == null) {
                    return;
                }
                if (actionType == 3
                        || actionType == 10
                        || actionType == 1) {
                    strategy = loginStrategyType16;
                }
                break;
            case 9:
                if (loginStrategyType9 == null) {
                    return;
                }
                if (actionType == 3
                        || actionType == 10
                        || actionType == 1) {
                    strategy = loginStrategyType9;
                }
                break;
            case 10:
                if (loginStrategyType10 == null) {
                    return;
                }
                if (actionType == 3
                        || actionType == 10
                        || actionType == 1) {
                    strategy = loginStrategyType10;
                }
                break;
            case 11:
                if (loginStrategyType11 == null) {
                    return;
                }
                if (actionType == 3
                        || actionType == 10
                        || actionType == 1) {
                    strategy = loginStrategyType11;
                }
                break;
            default:
                LLog.d("UILessUserInfoActivity", "type wrong");
                break;

        }

        // Third-party login starts only when a strategy was chosen, and it carries the session id.
        if (strategy != null) {
            strategy.startThirdLogin(sessionId4);
        }
    }

    /**
     * Handles captchas started through LoginErrorHandler on a failed login.
     */
    public final CaptchaManager.CaptchaCallback captchaCallback = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onFail(String msg, int errCode) {
            LLog.d("UILessSwitchActivity", "captcha onFail");
            // On captcha failure the error for errCode is shown and the user stays on this screen.
            CommonUtils.showError(UILessSwitchActivity.this, errCode);
        }

        @Override
        public void onSucc(String oriStr, String ticket, String randstr) {
            LLog.d("UILessSwitchActivity", "captcha onSuccess: ticket = " + ticket +
                    ", randStr = " + randstr);
            // Both ticket and randstr must be non-empty to retry. Otherwise the captcha is shown
            // again with this same callback.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr)) {
                // Copies loginParams so the captcha fields are not kept in the saved params for
                // later retries.
                Map<String, String> params = new HashMap<>(loginParams);
                params.put("captcha_ticket", ticket);
                params.put("captcha_randstr", randstr);
                showLoading(getString(R.string.lilith_sdk_abroad_connecting));
                ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, lastStrategy);
            } else {
                CaptchaManager.getInstance().showCaptcha(UILessSwitchActivity.this, "qq", "", "", "", false, captchaCallback);
            }
        }
    };
}
