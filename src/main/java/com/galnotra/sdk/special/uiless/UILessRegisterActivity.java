/*
 * Runs a dialog-style screen that emails a code, takes the code the user types, and then either
 * logs in or binds the email to the current user, depending on the ACTION_TYPE extra. onCreate
 * reads the extras, inflates a layout for the current orientation and requests the first code at
 * once; the Next button then either verifies the code first or logs in directly with it. Results
 * come back through three observers that are attached only between onResume and onPause:
 * sendCodeListener picks a token login or a bind after verification, verifyListener turns a bind
 * result into an auto login, and authListener routes a finished login. Each login path stores its
 * parameters and strategy in requestParams and loginStrategy, so the captcha callback can replay
 * the same login with a ticket added. The resend countdown lives in the shared CaptchaTimer
 * singleton, and updateCountdownText polls it once a second on mainHandler.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.AccountBindHandler;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.ErrorDialogStyle;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.CaptchaTimer;
import com.galnotra.sdk.CaptchaFailTip;
import com.galnotra.sdk.ConnectionErrorDialogListeners;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.SendCodeObserver;
import com.galnotra.sdk.EmailCodeHandler2;
import com.galnotra.sdk.LoginStrategyFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外邮箱验证码界面
 * 该界面包括发送验证码、输入验证码并完成绑定或登录
 */
@NotifyLifeCycle
public class UILessRegisterActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher {
    /**
     * Log tag, also used for the trace log that records actionType and fromType on login success.
     */
    public static final String TAG = "UILessRegisterActivity";
    /**
     * 账号或者邮箱
     */
    public String account;
    /**
     * Trimmed code saved by submitEmailCode before the verify call, and sent again later as the
     * pass field when dismissLoadingDialog binds the email.
     */
    public String verifyCode;
    /**
     * 认证类型，由 Intent 的 type 传入
     */
    public int authType = 0;

    /**
     * Its text watcher is this activity, so afterTextChanged enables nextButton only while the
     * field holds text.
     */
    public EditText codeEditText;
    public Button nextButton;
    /**
     * Current user, read once in onCreate; binding needs its uid and token and stops with a log if
     * it is null.
     */
    public User user;

    /**
     * From the ACTION_TYPE extra, default 0. It picks the Next path (2, 7 and 9 verify first),
     * what follows a verify (9 or 5 log in with the token, 2 or 7 bind), and where a successful
     * login leads.
     */
    public int actionType;
    /**
     * Filled from the verify response's token field and sent by resetToastLock in its login
     * request.
     */
    public String token;
    /**
     * Only hides or shows the subscribe row; binding and token login read the checkbox state even
     * when the row is hidden.
     */
    public boolean needShowReceiveNews = false;
    /**
     * From the session_id extra, -1 when absent; it is sent with every login and in the session
     * end log after an unhandled login error.
     */
    public int sessionId;
    /**
     * Consulted only when a login with actionType 9 succeeds.
     */
    public int fromType = 0;

    /**
     * Values for fromType: 6, 7 and 8 make a successful actionType 9 login end with finishLogin
     * instead of switchAccount.
     */
    private static final int FROM_DEFAULT = 0;
    private static final int FROM_ON_OLD_ACCOUNT_RETRIEVED_SHOW_NEW_ACCOUNT = 6;
    private static final int FROM_ACHIEVE_GIVING = 7;
    private static final int FROM_GDPR = 8;

    /**
     * Runs the countdown refresh loop; onDestroy clears it so no tick fires after the screen is
     * gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 用于自动登录
     */
    public int appUid;
    /**
     * 用于自动登录
     */
    public String password;

    /* UI元素 */
    /**
     * 重发按钮
     */
    public TextView resendView;
    /**
     * 接受活动通知的CheckBox
     */
    public CheckBox receiveNewsCheckBox;

    /* 网络 */
    /**
     * 登录时传递的参数，人机验证通过后用于重新登录。
     */
    public final Map<String, String> requestParams = new HashMap<>();

    /**
     * 登录策略，人机验证通过后用于重新登录。
     */
    public BaseLoginStrategy loginStrategy = null;

    /**
     * 发送及校验验证码的回调
     */
    public final SendCodeObserver sendCodeListener = new SendCodeObserver() {

        /* 当前接口调用失败 */
        @Override
        public void sendFail(int cmd, int errorCode, Map<String, String> map, JSONObject data) {
            hideLoadingOnSendFail(UILessRegisterActivity.this);
            // The message and the resolver depend on which call failed. A failed send uses
            // CaptchaFailTip, a failed verify uses ConnectionErrorDialogListeners, and any other
            // command gets a plain connection error dialog.
            switch (cmd) {
                case EmailCodeHandler2.CMD_SEND_CODE:
                    CommonUtils.showErrorDialogWithResolver(
                            UILessRegisterActivity.this,
                            errorCode,
                            getResources().getString(R.string.lilith_sdk_send_captcha_fail),
                            null,
                            CaptchaFailTip.INSTANCE);
                    break;
                case EmailCodeHandler2.CMD_VERIFY_CODE:
                    CommonUtils.showErrorDialogWithResolver(
                            UILessRegisterActivity.this,
                            errorCode,
                            getResources().getString(R.string.lilith_sdk_verify_fail),
                            null,
                            ConnectionErrorDialogListeners.INSTANCE);
                    break;
                default:
                    CommonUtils.showErrorDialog(
                            UILessRegisterActivity.this,
                            errorCode,
                            getResources().getString(R.string.lilith_sdk_abroad_err_connection),
                            null);
                    break;
            }

            // Any failure stops the shared countdown, then refreshes the resend view from whatever
            // time the timer now reports.
            CaptchaTimer.getInstance().stopCountdown();
            updateCountdown(UILessRegisterActivity.this);
        }

        /* 当前接口调用成功 */
        @Override
        public void sendSuccess(int cmd, int errorCode, Map<String, String> map, JSONObject data) {
            try {
                hideLoadingOnSend(UILessRegisterActivity.this);
                // Only a successful send starts the countdown. The first send also started the
                // initial countdown in sendVerificationCode.
                if (cmd == EmailCodeHandler2.CMD_SEND_CODE) {
                    CaptchaTimer.getInstance().startCountdown();
                } else if (cmd == EmailCodeHandler2.CMD_VERIFY_CODE) {
                    // A response without a token throws JSONException, which lands in the catch
                    // below and shows the send-fail dialog with error code 0.
                    token = data.getString("token");
                    // Action types 9 and 5 log in with the token, and 2 and 7 bind the email. Any
                    // other action type only stores the token.
                    if (actionType == 9 || actionType == 5) {
                        resetToastLock();
                    } else if (actionType == 2 || actionType == 7) {
                        dismissLoadingDialog();
                    }
                } else {
                    CaptchaTimer.getInstance().stopCountdown();
                }
                // Refreshes the resend view after every success branch; with time left, this
                // starts the one-second refresh loop.
                updateCountdown(UILessRegisterActivity.this);
            } catch (JSONException e) {
                CommonUtils.showErrorDialog(
                        UILessRegisterActivity.this,
                        0,
                        getResources().getString(R.string.lilith_sdk_send_captcha_fail),
                        null);
                e.printStackTrace();
            }
        }
    };

    /**
     * 验证email的回调
     */
    public final BindObserver verifyListener = new BindObserver() {

        @Override
        public void onSuccess(int requestCode, Map<String, String> map, JSONObject data) {
            // Both app_uid and app_token must be present to replace appUid and password; otherwise
            // the earlier values (0 and null unless set before) are kept. autoLogin runs either
            // way, and parse errors are only printed.
            hideLoadingOnVerify(UILessRegisterActivity.this);
            try {
                if (data.has("app_uid") && data.has("app_token")) {
                    appUid = data.getInt("app_uid");
                    password = data.getString("app_token");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            autoLogin();
        }

        @Override
        public void onFail(int requestCode, Map<String, String> map, JSONObject data) {
            // A failed bind shows the verify-fail message and leaves the user on this screen to
            // try again.
            hideLoadingOnVerifyFail(UILessRegisterActivity.this);
            CommonUtils.showErrorDialogWithResolver(UILessRegisterActivity.this, requestCode, getResources().getString(R.string.lilith_sdk_verify_fail), null, ErrorDialogStyle.INSTANCE);
        }
    };

    /**
     * 处理登录相关回调
     */
    public final LoginObserver authListener = new LoginObserver() {

        @Override
        public void onSuccess(int requestCode, Map<String, String> map, JSONObject data) {
            // Routing by actionType: 7 calls finishLogin; 9 calls finishLogin when fromType is 6,
            // 7 or 8 and switchAccount otherwise; 3 calls switchAccount; 2 opens
            // UILessUserInfoActivity; any other value calls finishLogin.
            hideLoadingOnAuth(UILessRegisterActivity.this);
            LLog.reportTraceLog(TAG, "action_type = " + actionType + ", mFromType = " + fromType);

            if (actionType == 7) {
                AccountSwitcher.getInstance().finishLogin(UILessRegisterActivity.this);
            } else if (actionType == 9) {
                if (fromType == FROM_ON_OLD_ACCOUNT_RETRIEVED_SHOW_NEW_ACCOUNT ||
                        fromType == FROM_ACHIEVE_GIVING ||
                        fromType == FROM_GDPR) {
                    AccountSwitcher.getInstance().finishLogin(UILessRegisterActivity.this);
                } else {
                    AccountSwitcher.getInstance().switchAccount(UILessRegisterActivity.this);
                }
            } else if (actionType == 3) {
                AccountSwitcher.getInstance().switchAccount(UILessRegisterActivity.this);

            } else if (actionType == 2) {

                // If setting the login type or starting the next screen throws, control falls back
                // to BaseActivity.controlShowLoginActivity rather than leaving this screen open.
                try{
                    AccountSwitcher.getInstance().setLoginType(UILessRegisterActivity.this, LoginType.TYPE_EMAIL_LOGIN, true);

                    Intent intent = new Intent(UILessRegisterActivity.this, UILessUserInfoActivity.class);
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                    BaseActivity.controlShowLoginActivity();
                }
            } else {
                AccountSwitcher.getInstance().finishLogin(UILessRegisterActivity.this);
            }
        }

        @Override
        public void onFail(int requestCode, Map<String, String> map, JSONObject data) {
            hideLoadingOnAuthFail(UILessRegisterActivity.this);
            // handleLoginError receives this screen's captcha callback, so a captcha it starts
            // reports back to captchaListener. The session end log is sent only when it returns
            // false.
            if (!LoginErrorHandler.handleLoginError(
                    UILessRegisterActivity.this,
                    requestCode,
                    map,
                    getCaptchaListener(UILessRegisterActivity.this))) {
                CommonReportUtils.sendSessionEndLog(getSessionId(UILessRegisterActivity.this), requestCode);
            }
        }
    };

    // 人机验证回调
    public CaptchaManager.CaptchaCallback captchaListener = new CaptchaManager.CaptchaCallback() {

        @Override
        public void onSucc(String gt, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                CaptchaManager.getInstance().startCaptcha(
                        UILessRegisterActivity.this,
                        "qq",
                        "",
                        "",
                        "",
                        false,
                        getCaptchaListener(UILessRegisterActivity.this)
                );
                return;
            }
            requestParams.put("captcha_ticket", ticket);
            requestParams.put("captcha_randstr", randStr);
            showConnecting(UILessRegisterActivity.this, getString(R.string.lilith_sdk_abroad_connecting));

            // Same handler and null second argument as the original login calls, so the retry
            // differs only by the added captcha fields.
            LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
            loginHandler.login(requestParams, null, getLoginStrategy(UILessRegisterActivity.this));
        }

        @Override
        public void onFail(String errorMsg, int errorCode) {
            LLog.d(TAG, "captcha onFail");
            // On captcha failure the error for errorCode is shown and the user stays on this screen.
            CommonUtils.showError(UILessRegisterActivity.this, errorCode);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to CaptchaManager so that a captcha flow started from
        // this screen gets the results returned here.
        CaptchaManager.getInstance().onActivityResult(UILessRegisterActivity.this, requestCode, resultCode, data);
    }

    /**
     * Both flags are fixed to true for this screen.
     */
    public boolean isUiLess() {
        return true;
    }

    public boolean isDialogStyle() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent every field keeps its default, including a null account, so the first
        // send only shows the invalid-email toast.
        if (intent != null) {
            fromType = intent.getIntExtra("FROM_TYPE", FROM_DEFAULT);
            authType = intent.getIntExtra("type", 0);
            // The phone extra is trimmed and used only when non-empty; otherwise account stays
            // null.
            if (!TextUtils.isEmpty(intent.getStringExtra("phone"))) {
                account = intent.getStringExtra("phone").trim();
            }
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            needShowReceiveNews = intent.getBooleanExtra("need_show_receive_news", false);
            sessionId = intent.getIntExtra("session_id", -1);
        }

        // The layout and the notch query both follow the current orientation, so the two always
        // match.
        if (isLandscape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_code_landscape);
            queryNotchHeight(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_code_portrait);
            queryNotchHeight(Configuration.ORIENTATION_PORTRAIT);
        }

        user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();

        // find view
        TextView tvTitle = (TextView) findViewById(R.id.tv_common_title_context);
        ImageView back = (ImageView)findViewById(R.id.iv_common_title_left_btn);
        tvTitle.setText(getString(R.string.lilith_sdk_new_input_verification_code));
        back.setVisibility(View.VISIBLE);
        // Each clickable view gets a SingleClickListener wrapping this activity, so all clicks go
        // through onClick below.
        back.setOnClickListener(new SingleClickListener(this));

        TextView text = (TextView) findViewById(R.id.tv_lilith_park_abroad_code_text);
        TextView codeCannotReceive = (TextView) findViewById(R.id.tv_code_cannot_receive);
        LinearLayout receiveNewsLayout = (LinearLayout) findViewById(R.id.ll_lilith_park_abroad_receive_news);
        resendView = (TextView) findViewById(R.id.tv_lilith_park_abroad_code_retry);
        receiveNewsCheckBox = (CheckBox) findViewById(R.id.cb_lilith_park_abroad_receive_news);
        nextButton = (Button) findViewById(R.id.btn_lilith_park_abroad_code_next);
        codeEditText = (EditText) findViewById(R.id.et_lilith_park_abroad_code_email);

        // bind listener
        codeEditText.addTextChangedListener(this);
        codeCannotReceive.setOnClickListener(new SingleClickListener(UILessRegisterActivity.this));
        nextButton.setOnClickListener(new SingleClickListener(UILessRegisterActivity.this));
        resendView.setOnClickListener(new SingleClickListener(UILessRegisterActivity.this));

        // init UI
        text.setText(getString(R.string.lilith_sdk_new_send_verification_code, String.valueOf(account)));
        if (needShowReceiveNews) {
            receiveNewsLayout.setVisibility(View.VISIBLE);
        } else {
            receiveNewsLayout.setVisibility(View.GONE);
        }

        // Passing true starts the initial countdown and skips the remaining-time check, so the
        // first code is always requested.
        sendVerificationCode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Observers are removed here and added back in onResume, so this screen only handles
        // results while it is resumed.
        removeObserver(verifyListener);
        removeObserver(sendCodeListener);
        removeObserver(authListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        addObserver(sendCodeListener, 0);
        addObserver(authListener, 0);
        addObserver(verifyListener, 0);
    }

    @Override
    public void onDestroy() {
        // Removing all pending callbacks ends the countdown loop, which otherwise reposts itself
        // every second.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A field holding only spaces still enables Next; the submit methods trim it, so an empty
        // code can be sent.
        if (TextUtils.isEmpty(codeEditText.getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_lilith_park_abroad_code_retry) {
            onResendClick();

        } else if (viewId == R.id.btn_lilith_park_abroad_code_next) {
            // Action types 2, 7 and 9 verify the code first and let sendCodeListener choose the
            // next step. Every other action type logs in at once, using the code as the password.
            if (actionType == 2 || actionType == 7 || actionType == 9) {
                submitEmailCode();

            } else {
                submitEmailPassword();
            }

        } else if (viewId == R.id.iv_common_title_left_btn) {
            finish();

        } else if (viewId == R.id.tv_code_cannot_receive) {
            // The five hint strings are joined with a newline after each one, the last included,
            // and shown in a tip dialog.
            String noReceiveHints = getString(R.string.lilith_park_sdk_email_not_receive_step_0) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_1) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_2) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_3) + "\n"
                    + getString(R.string.lilith_park_sdk_email_not_receive_step_4) + "\n";
            TipDialogBuilder tipBuilder = new TipDialogBuilder(UILessRegisterActivity.this);
            tipBuilder.setMessage(noReceiveHints).create().show();
        }
    }

    /**
     * user request will resend code to email.
     */
    private void onResendClick() {
        sendVerificationCode(false);
    }

    /**
     * 将email和verifyCode发给服务器进行验证。
     */
    private void submitEmailCode() {
        // The same check guards every request: account must be non-empty and contain '@'. For
        // example, "a@b" passes, while "ab" or null shows the toast and sends nothing.
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        verifyCode = codeEditText.getText().toString().trim();
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        // The verify result comes back to sendCodeListener as CMD_VERIFY_CODE.
        EmailCodeHandler2 emailCodeHandler2 = (EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16);
        emailCodeHandler2.verifyCode(account, authType, verifyCode);
    }

    /**
     * 通过Email+verifyCode的形式向服务器提交数据完成邮箱登录
     */
    private void submitEmailPassword() {
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        String codeStr = codeEditText.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("player_id", account);
        map.put("pass", codeStr.trim());
        map.put("auth_type", String.valueOf(authType));
        map.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        map.put("session_id", String.valueOf(sessionId));
        //将现在的值存入map，为登录成功时保存 Map 和当前的 Strategy 做准备
        BaseLoginStrategy loginStrategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_EMAIL_LOGIN, null);
        requestParams.clear();
        requestParams.putAll(map);
        this.loginStrategy = loginStrategy;

        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
        loginHandler.login(map, null, loginStrategy);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // player_id is appUid as text and pass is password. If the bind response lacked both
        // fields, this sends "0" and a null pass.
        Map<String, String> map = new HashMap<>();
        BaseLoginStrategy loginStrategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_AUTO_LOGIN,
                null);

        map.put("type", String.valueOf(LoginType.TYPE_AUTO_LOGIN.getLoginType()));
        map.put("player_id", String.valueOf(appUid));
        map.put("pass", password);
        map.put("session_id", String.valueOf(sessionId));

        // 将现在的值存入map，为登录成功时保存 Map 和当前的 Strategy 做准备
        requestParams.clear();
        requestParams.putAll(map);
        this.loginStrategy = loginStrategy;
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
        loginHandler.login(map, null, loginStrategy);
    }

    /**
     * 将邮箱和验证码绑定到当前用户
     */
    public void dismissLoadingDialog() {
        // Despite the name, this binds account and verifyCode to the current user with type fixed
        // to "0" and is_subscribe set to 1 or 0 from the checkbox; verifyListener is the bind
        // observer registered for the result.
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        // The check runs before showLoading, so returning here leaves no loading dialog open.
        if (user == null) {
            LLog.e(TAG, "user is null");
            return;
        }

        AccountBindHandler accountBindHandler = (AccountBindHandler) SDKRuntime.getInstance().getHandler(1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("player_id", String.valueOf(account));
        map.put("type", String.valueOf(0));
        map.put("app_uid", String.valueOf(user.getAppUid()));
        map.put("pass", verifyCode);
        map.put("app_token", user.getAppToken());
        map.put("is_subscribe", String.valueOf(receiveNewsCheckBox.isChecked() ? 1 : 0));

        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        accountBindHandler.bind(map, null);
    }

    /**
     * 使用验证后返回的token以邮箱登录
     */
    public void resetToastLock() {
        // Logs in with the verify token instead of the code. auth_type is fixed to 0 here, while
        // submitEmailPassword sends authType.
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        BaseLoginStrategy loginStrategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_EMAIL_LOGIN, null);
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        map.put("auth_type", String.valueOf(0));
        map.put("token", token);
        map.put("account", account);
        map.put("player_id", account);
        map.put("session_id", String.valueOf(sessionId));
        map.put("is_subscribe", String.valueOf(receiveNewsCheckBox.isChecked() ? 1 : 0));

        // 将现在的值存入map，为登录成功时保存 Map 和当前的 Strategy 做准备
        requestParams.clear();
        requestParams.putAll(map);
        this.loginStrategy = loginStrategy;
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
        loginHandler.login(map, null, loginStrategy);
    }

    /**
     * 获取验证码的主方法
     */
    private void sendVerificationCode(boolean isInit) {
        // Resend is disabled before any check, and only updateCountdownText enables it again.
        resendView.setEnabled(false);

        // On a manual resend, any whole second left blocks the request. For example, 1500 ms gives
        // 1 second and only refreshes the text, while 900 ms gives 0 and sends.
        if (isInit) {
            // start the resend countdown
            CaptchaTimer.getInstance().startInitialCountdown();
        } else if ((CaptchaTimer.getInstance().getRemainingMillis() / 1000) > 0) {
            updateCountdownText();
            LLog.e(TAG, "countDownInSecs is over 0");
            return;
        }

        // A valid address shows loading and requests a code; the result arrives at
        // sendCodeListener as CMD_SEND_CODE.
        if (!TextUtils.isEmpty(account) && account.contains("@")) {
            String currentDialogText = getString(R.string.lilith_sdk_abroad_connecting);
            showLoading(currentDialogText);
            EmailCodeHandler2 emailCodeHandler2 = (EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16);
            emailCodeHandler2.sendCode(account, authType);
            return;
        }
        showToastResource(R.string.lilith_sdk_input_email_number_error);
    }

    private void updateCountdownText() {
        // Integer division rounds down: 2999 ms shows 2" and schedules another check one second
        // later, while anything under 1000 ms enables resend.
        long sec = CaptchaTimer.getInstance().getRemainingMillis() / 1000;
        if (sec <= 0) {
            // stop countdown -> enable resend button
            resendView.setEnabled(true);
            resendView.setText(R.string.lilith_sdk_new_resend_verification_code);

        } else {
            // start countdown -> disable button
            resendView.setEnabled(false);
            resendView.setText(sec + "\"");
            UILessRegisterActivity activity = this;
            mainHandler.postDelayed(activity::updateCountdownText, 1000);
        }
    }

    /**
     * Each hideLoadingOn helper only calls updateScale on the given activity, whatever the
     * outcome.
     */
    private void hideLoadingOnVerifyFail(UILessRegisterActivity activity) {
        activity.updateScale();
    }

    private void hideLoadingOnVerify(UILessRegisterActivity activity) {
        activity.updateScale();
    }

    private void hideLoadingOnSendFail(UILessRegisterActivity activity) {
        activity.updateScale();
    }

    private void hideLoadingOnSend(UILessRegisterActivity activity) {
        activity.updateScale();
    }

    private void hideLoadingOnAuthFail(UILessRegisterActivity activity) {
        activity.updateScale();
    }

    private void hideLoadingOnAuth(UILessRegisterActivity activity) {
        activity.updateScale();
    }

    /**
     * These accessors let the anonymous callbacks reach activity fields and methods through an
     * explicit activity argument.
     */
    private BaseLoginStrategy getLoginStrategy(UILessRegisterActivity activity) {
        return activity.loginStrategy;
    }

    private static int getSessionId(UILessRegisterActivity activity) {
        return activity.sessionId;
    }

    private static void showConnecting(UILessRegisterActivity activity, String message) {
        activity.showLoading(message);
    }

    private static CaptchaManager.CaptchaCallback getCaptchaListener(UILessRegisterActivity activity) {
        return activity.captchaListener;
    }

    private static void updateCountdown(UILessRegisterActivity activity) {
        activity.updateCountdownText();
    }
}
