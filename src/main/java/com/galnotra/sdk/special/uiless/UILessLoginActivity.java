/*
 * Runs a dialog-style screen where the player types an email and is then sent to a password step,
 * to registration or to a message, or picks a third-party provider to log in, switch account or
 * bind, depending on actionType. onCreate reads actionType, fromType and session_id from the
 * launching Intent, inflates a layout for the current orientation, wires the click listeners and
 * builds one login strategy per provider. The Next button has two states tracked by its tag:
 * "next" starts an account check whose callback picks the next step, and "login" sends the email
 * with a hashed password through LoginHandler. Account-check, login and bind results come through
 * three observers registered in onResume and removed in onPause; they report outcomes to
 * AccountSwitcher and open the user-info or register screens. requestParams and currentStrategy
 * hold the latest attempt so a captcha retry can resend it with the ticket added.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.CipherUtil;
import com.galnotra.sdk.DialogUtils;
import com.galnotra.sdk.EmailCodeHandler;
import com.galnotra.sdk.FeatureFlag;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ThirdPartyAdapter;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.AccountCheckCallback;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.ThirdPartyRegistry;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, list-item and LoginCallback2 listener: views reach onClick through
 * SingleClickListener wrappers, provider rows reach onItemClick, and the strategies built in
 * onCreate call back into onSuccess and onFail at the bottom.
 */
@NotifyLifeCycle
public class UILessLoginActivity extends BaseDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaseLoginStrategy.LoginCallback2 {
    public static final String TAG = "UILessLoginActivity";

    public Button nextButton;
    public EditText emailInput;
    public EditText passwordInput;
    public ImageView loginIconView;
    public TextView codeLoginView;
    public TextView forgetPassView;
    public TextView diagnoseView;
    public TextView accountSwitchView;
    public TextView titleView;
    public TextView contextView;
    public TextView visibilityIcon;
    public ThirdPartyAdapter thirdPartyAdapter;
    public RelativeLayout forgetPassLayout;
    public RelativeLayout passwordLayout;
    public LinearLayout loginPasswordsLayout;
    public BaseLoginStrategy facebookStrategy;
    public BaseLoginStrategy googleStrategy;
    public BaseLoginStrategy lineStrategy;
    public BaseLoginStrategy tiktokStrategy;
    public BaseLoginStrategy twitterStrategy;
    public BaseLoginStrategy steamStrategy;
    /**
     * Is -1 when the Intent has no session_id; it goes as an extra to every screen opened here,
     * into the email login parameters, into provider logins and into session-end logs.
     */
    public int sessionId;
    public User user;
    /**
     * Set when an email login is submitted and by LoginCallback2.onSuccess; the captcha retry
     * passes it back to LoginHandler.
     */
    public BaseLoginStrategy currentStrategy;

    /**
     * Only ever set to 0 in this class; it is sent as the "type" extra and as the auth_type
     * parameter.
     */
    public int accountType = 0;
    /**
     * Mode flag taken from ACTION_TYPE. Values 3, 10 and 1 take the login path (provider
     * startThirdLogin, password step for a bound account); any other value takes the bind path.
     * The switch dialog sets it to 3 and switchToBindMode sets it to 2.
     */
    public int actionType = 0;

    /**
     * Seeded from the current user in onCreate, overwritten by has_pass in an account-check reply
     * and cleared on error code 903; it decides whether a bound account gets the password step,
     * and it is passed to the register screen.
     */
    public boolean hasPass = false;
    public boolean passwordVisible = false;

    /**
     * Parameters of the latest login attempt. submitEmailPassword and strategy callbacks replace
     * the whole map, and the captcha retry copies it before adding fields, so a retry never
     * changes it.
     */
    public Map<String, String> requestParams = new HashMap<>();

    /**
     * Is -1 for email login, otherwise one of the THIRD_PARTY_* indices;
     * sendSwitchAccountFailBroadcast turns it into the LoginType reported on failure.
     */
    public int thirdPartyType = -1;
    /**
     * Taken from FROM_TYPE; when it is 2, back navigation reports a login failure before leaving.
     */
    public int fromType = 0;

    /**
     * Set when the user confirms the account-switch dialog; while true, back navigation returns to
     * bind mode instead of leaving the screen.
     */
    public boolean returnToBind = false;

    /**
     * These are local indices, separate from the LoginType ids (2, 9, 10, 11, 15, 16) that
     * onThirdLoginSelected switches on.
     */
    public static final int THIRD_PARTY_FACEBOOK = 0;

    public static final int THIRD_PARTY_GOOGLE = 1;

    public static final int THIRD_PARTY_LINE = 2;

    public static final int THIRD_PARTY_TWITTER = 3;

    public static final int THIRD_PARTY_TIKTOK = 4;

    public static final int THIRD_PARTY_STEAM = 5;

    public final AccountCheckCallback accountCheckCallback = new AccountCheckCallback() {
        @Override
        public void checkSuccess(int merchantId, int appId, Map<String, String> requestParams, final JSONObject result) {
            updateScale();
            try {
                // A missing key keeps its default: has_app_uid counts as false, and hasPass keeps
                // whatever value it had before.
                boolean hasAppUid = false;
                if (result.has("has_app_uid")) {
                    hasAppUid = result.getBoolean("has_app_uid");
                }

                if (result.has("has_pass")) {
                    hasPass = result.getBoolean("has_pass");
                }

                // Outcomes: a bound account in modes 3, 10 or 1 gets the password step if it has a
                // password, or opens register with the same actionType if it has none; a bound
                // account in any other mode only gets the already-bound toast; an unbound account
                // always opens registration.
                if (hasAppUid) {
                    // 已绑定
                    if (actionType == 3 || actionType == 10 || actionType == 1) {
                        if (hasPass) {
                            // 如果有密码，进入密码页面
                            restoreLoginMode();
                        } else {
                            // 没密码走绑定流程
                            openRegisterWithAction(actionType);
                        }

                    } else {
                        CommonToast.makeCommonText(UILessLoginActivity.this, getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), Toast.LENGTH_LONG).showAtCenter();
                    }
                } else {
                    // 未绑定，跳转绑定或注册流程
                    openRegisterActivity();
                }
            } catch (JSONException e) {
                // A malformed reply shows the connection error text with a fixed code string.
                showToast(getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(10021013)));
                e.printStackTrace();
            }
        }

        @Override
        public void checkFail(int merchantId, int errorCode, Map<String, String> requestParams, JSONObject errorInfo) {
            updateScale();
            try {
                // An errorInfo code of 903 is handled like an unbound account: hasPass is cleared
                // and registration opens. A null errorInfo or any other code shows the dialog for
                // errorCode. A missing "code" key makes getInt throw JSONException, which leads to
                // the generic connection dialog.
                if (errorInfo != null && errorInfo.getInt("code") == 903) {
                    hasPass = false;
                    openRegisterActivity();
                } else {
                    DialogUtils.showAlertDialogFromErrorCode(UILessLoginActivity.this, errorCode);
                }
            } catch (JSONException e) {
                DialogUtils.showAlertDialogWithMessage(UILessLoginActivity.this,
                        errorCode,
                        getResources().getString(R.string.lilith_sdk_err_connection),
                        null);
                e.printStackTrace();
            }

        }
    };

    public final LoginObserver loginObserver = new LoginObserver() {

        @Override
        public void onSuccess(int merchantId, Map<String, String> requestParams, JSONObject result) {
            updateScale();
            // On success, startLoginAction picks the AccountSwitcher notification from actionType,
            // and then the session is logged as ended with status 0.
            startLoginAction();
            CommonReportUtils.sendSessionEndLog(sessionId, 0);
        }

        @Override
        public void onFail(int errorCode, Map<String, String> requestParams, JSONObject result) {
            updateScale();
            // For code 11027, both the reply's parameters and this activity's stored requestParams
            // are passed to thirdLoginNeedWrapWithIdAndToken before the general error handling
            // below runs.
            if (errorCode == 11027) {
                thirdLoginNeedWrapWithIdAndToken(requestParams, result, UILessLoginActivity.this.requestParams);
            }

            // 二次验证失败，退出流程
            if (!LoginErrorHandler.handle(UILessLoginActivity.this, errorCode, requestParams, captchaCallback)) {
                sendSwitchAccountFailBroadcast(errorCode);
                CommonReportUtils.sendSessionEndLog(sessionId, errorCode);
            }
        }
    };

    /**
     * With actionType 3 this reports a switch success and logs a "switch" trace; with any other
     * value it reports a login success and logs a "login" trace.
     */
    private void startLoginAction() {
        if (actionType == 3) {
            LLog.reportTraceLog(TAG, "login", "switch");
            AccountSwitcher.getInstance().notifySwitchSuccess(this);
        } else {
            LLog.reportTraceLog(TAG, "login", "login");
            AccountSwitcher.getInstance().notifyLoginSuccess(this);
        }
    }

    public CaptchaManager.CaptchaCallback captchaCallback = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onSucc(String method, String ticket, String randstr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randstr);
            // Both ticket and randstr must be non-empty; otherwise the captcha is shown again with
            // this same callback, so each empty result opens it once more.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr)) {
                // The copy keeps captcha fields out of the stored requestParams, so a later retry
                // starts again from the original attempt.
                Map<String, String> requestParams = new HashMap<>(UILessLoginActivity.this.requestParams);
                requestParams.put("captcha_ticket", ticket);
                requestParams.put("captcha_randstr", randstr);

                // Handler 0 is cast to LoginHandler, as in submitEmailPassword, and the retry goes
                // through currentStrategy, the strategy of the last attempt.
                final LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
                loginHandler.login(requestParams, null, currentStrategy);
            } else {
                CaptchaManager.getInstance().showCaptcha(UILessLoginActivity.this, "qq", "", "", "", false, captchaCallback);
            }
        }

        @Override
        public void onFail(String message, int code) {
            LLog.d(TAG, "captcha onFail");
            // On captcha failure the error for code is shown and the user stays on this screen.
            DialogUtils.showAlertDialogFromErrorCode(UILessLoginActivity.this, code);
        }
    };

    public final BindObserver bindObserver = new BindObserver() {
        @Override
        public void onSuccess(int merchantId, Map<String, String> requestParams, JSONObject result) {
            updateScale();
            // A successful bind is reported to AccountSwitcher, then the user-info screen opens
            // and this one finishes.
            AccountSwitcher.getInstance().notifyBindSuccess(UILessLoginActivity.this);
            openUserInfoActivity();
        }

        @Override
        public void onFail(int errorCode, Map<String, String> requestParams, JSONObject result) {
            updateScale();
            // For 12006, the bind failure is reported with true only when
            // thirdLoginNeedWrapWithIdAndToken returns false, and the already-bound toast shows
            // either way. Every other code is reported with false and shows the error dialog for
            // that code.
            if (errorCode == 12006) {
                if (!thirdLoginNeedWrapWithIdAndToken(requestParams, result, UILessLoginActivity.this.requestParams)) {
                    AccountSwitcher.getInstance().notifyBindFail(UILessLoginActivity.this, errorCode, true);
                }

                CommonToast.makeCommonText(UILessLoginActivity.this, getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), Toast.LENGTH_LONG).showAtCenter();
            } else {
                AccountSwitcher.getInstance().notifyBindFail(UILessLoginActivity.this, errorCode, false);
                DialogUtils.showAlertDialogFromErrorCode(UILessLoginActivity.this, errorCode);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0 for ACTION_TYPE and FROM_TYPE and to -1 for session_id.
            this.actionType = intent.getIntExtra("ACTION_TYPE", 0);
            this.fromType = intent.getIntExtra("FROM_TYPE", 0);
            this.sessionId = intent.getIntExtra("session_id", -1);
        }
        // The layout and the notch query both follow the orientation at creation time.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_login_landscape);
            queryNotchHeight(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_login_portrait);
            queryNotchHeight(Configuration.ORIENTATION_PORTRAIT);
        }

        passwordLayout = (RelativeLayout) findViewById(R.id.rl_abroad_login_passwords);
        loginPasswordsLayout = (LinearLayout) findViewById(R.id.ll_abroad_login_passwords);
        forgetPassLayout = (RelativeLayout) findViewById(R.id.ll_abroad_login_forget_passwords);
        visibilityIcon = (TextView) findViewById(R.id.tv_abroad_login_view);
        passwordInput = (EditText) findViewById(R.id.et_abroad_login_passwords);
        // The field starts masked; setPasswordVisible switches between this type and the
        // visible-password variant.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        emailInput = (EditText) findViewById(R.id.et_abroad_email_or_phone_normal);
        codeLoginView = (TextView) findViewById(R.id.tv_abroad_code_login);
        forgetPassView = (TextView) findViewById(R.id.tv_abroad_forget_pass);
        nextButton = (Button) findViewById(R.id.bt_abroad_next);
        titleView = (TextView) findViewById(R.id.tv_abroad_login_title);
        diagnoseView = (TextView) findViewById(R.id.tv_buttom_network);
        contextView = (TextView) findViewById(R.id.tv_abroad_login_context);
        loginIconView = (ImageView) findViewById(R.id.iv_login_icon);
        accountSwitchView = (TextView) findViewById(R.id.tv_abroad_account_switch);
        accountSwitchView.setOnClickListener(new SingleClickListener(this));

        // Title and body text are set only for actionType 3, 10 and 1, which also hide the
        // account-switch link; any other value keeps the layout's own text and shows the link.
        if (this.actionType == 3 || this.actionType == 10) {
            titleView.setText(R.string.lilith_sdk_new_switch_account);

            String content = getResources().getString(R.string.lilith_sdk_new_login_account_content);
            contextView.setText(content);
            accountSwitchView.setVisibility(View.GONE);
        } else if (this.actionType == 1){
            titleView.setText(R.string.lilith_sdk_new_login_account);

            String content = getResources().getString(R.string.lilith_sdk_new_login_account_content);
            contextView.setText(content);
            accountSwitchView.setVisibility(View.GONE);
        }

        ListView listView = (ListView) findViewById(R.id.lv_abroad_login);
        // Rows come from ThirdPartyRegistry.getLoginItems(); onItemClick reads each row view's tag
        // as an Integer LoginType id.
        thirdPartyAdapter = new ThirdPartyAdapter(this, ThirdPartyRegistry.getLoginItems());
        listView.setAdapter(thirdPartyAdapter);
        // This must run after setAdapter, because it measures rows through the list's adapter and
        // does nothing when there is none.
        fitListViewHeight(listView);

        listView.setOnItemClickListener(new SingleItemClickListener(this));

        diagnoseView.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));
        passwordLayout.setOnClickListener(new SingleClickListener(this));
        codeLoginView.setOnClickListener(new SingleClickListener(this));
        forgetPassView.setOnClickListener(new SingleClickListener(this));

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the email goes back to the first step: the password is cleared, Next
                // returns to the "next" tag and the password and forgot-password rows hide.
                // Clearing the password fires the password watcher, which disables Next, and the
                // next lines then enable it again only for non-empty email text.
                passwordInput.setText("");
                nextButton.setText(R.string.lilith_sdk_new_next);
                nextButton.setTag("next");
                nextButton.setEnabled(!s.toString().isEmpty());
                if (hasPass) {
                    // The code-login link is hidden only when hasPass is true; otherwise it keeps
                    // its current visibility.
                    codeLoginView.setVisibility(View.GONE);
                }
                loginPasswordsLayout.setVisibility(View.GONE);
                forgetPassLayout.setVisibility(View.GONE);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In the password step, Next is enabled only while the password field has text.
                nextButton.setEnabled(!s.toString().isEmpty());
            }
        });

        // Manager 0 is cast to UserManager; with no current user, hasPass stays false.
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
        user = userManager.getCurrentUser();
        if (user != null) {
            // A user who already has TYPE_LILITH_LOGIN gets the login icon hidden.
            if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
                loginIconView.setVisibility(View.GONE);
            }
            hasPass = user.userInfo.isHasPass();
        }

        // Each provider strategy is built from the LoginType parsed from the same numeric id that
        // onThirdLoginSelected switches on, with this activity as callback; onThirdLoginSelected
        // skips any provider whose strategy is null.
        LoginType facebookType = LoginType.parseValue(2, -1);
        facebookStrategy = LoginStrategyFactory.getInstance().create(this,facebookType, this);

        LoginType googleType = LoginType.parseValue(9, -1);
        googleStrategy = LoginStrategyFactory.getInstance().create(this,googleType, this);

        LoginType twitterType = LoginType.parseValue(11, -1);
        twitterStrategy = LoginStrategyFactory.getInstance().create(this,twitterType, this);

        LoginType tiktokType = LoginType.parseValue(15, -1);
        tiktokStrategy = LoginStrategyFactory.getInstance().create(this,tiktokType, this);

        LoginType lineType = LoginType.parseValue(10, -1);
        lineStrategy = LoginStrategyFactory.getInstance().create(this,lineType, this);

        LoginType steamType = LoginType.parseValue(16, -1);
        steamStrategy = LoginStrategyFactory.getInstance().create(this,steamType, this);

        // The diagnose link stays visible only when the TYPE_SHOW_DIAGNOSE flag is enabled.
        if (!LoginStrategyFactory.getInstance().isEnabled(FeatureFlag.TYPE_SHOW_DIAGNOSE)) {
            diagnoseView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause keeps the three observers attached only while
        // this screen is in the foreground; refreshUserState then runs on every return to the
        // screen.
        registerObserver(accountCheckCallback, 0);
        registerObserver(loginObserver, 0);
        registerObserver(bindObserver, 0);
        updateScale();
        refreshUserState();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterObserver(accountCheckCallback);
        unregisterObserver(loginObserver);
        unregisterObserver(bindObserver);
    }

    /**
     * Acts only in bind mode (actionType other than 3, 10 and 1). If the current user has any
     * account bound, the user-info screen opens and this one finishes.
     */
    private void refreshUserState() {
        if (actionType != 3 && actionType != 10 && actionType != 1) {
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            User user = userManager.getCurrentUser();
            if (user != null) {
                if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
                    loginIconView.setVisibility(View.GONE);
                }

                if (user.userInfo.aboradHasBindAnyOne()) {
                    // 已绑定任一账号则跳转至用户信息页
                    openUserInfoActivity();
                }
            }
        }
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }

    private void submitEmailPassword() {
        Map<String, String> requestParams = new HashMap<>();
        String account = emailInput.getText().toString();
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().create(this, LoginType.TYPE_EMAIL_LOGIN, this);
        // The check here runs on the untrimmed text; the trimmed value is what goes into player_id
        // and account.
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        currentStrategy = strategy;
        accountType = 0;
        // thirdPartyType of -1 makes any later failure report TYPE_NONE.
        thirdPartyType = -1;
        requestParams.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        String password = passwordInput.getText().toString();
        // The password format is checked after currentStrategy and the mode fields are set, so a
        // rejected password leaves currentStrategy updated while requestParams keeps the previous
        // attempt.
        if (!ParamsUtils.isValidPassword(password)) {
            showToastResource(R.string.lilith_sdk_password_format_error);
            return;
        }
        requestParams.put("player_id", account.trim());
        // The password is sent only as CipherUtil.digest of the typed text with the fixed suffix
        // appended.
        requestParams.put("pass", CipherUtil.digest(password + "PassHandler"));
        requestParams.put("auth_type", String.valueOf(accountType));
        requestParams.put("account", account.trim());
        requestParams.put("session_id", String.valueOf(sessionId));
        // Kept so the captcha retry can copy it and resend it with ticket fields.
        this.requestParams = requestParams;
        showLoading(this.getString(R.string.lilith_sdk_abroad_connecting));
        final LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
        loginHandler.login(requestParams, null, strategy);
    }

    /**
     * Handler 15 is cast to EmailCodeHandler, and its check gets the trimmed address and
     * accountType 0; the loading indicator is shown before the request goes out.
     */
    private void requestEmailCode() {
        String account = emailInput.getText().toString();
       if (!TextUtils.isEmpty(account) && account.contains("@")) {
           accountType = 0;
           String phone = account.trim();
           showLoading(getString(R.string.lilith_sdk_abroad_connecting));
           EmailCodeHandler handler = (EmailCodeHandler) SDKRuntime.getInstance().getHandler(15);
           handler.check(phone, accountType);
       } else {
           showToastResource(R.string.lilith_sdk_input_email_number_error);
       }
    }

    @Override
    public void onClick(View view) {
        // Next needs non-empty trimmed text that contains "@". The "login" tag, set by
        // restoreLoginMode, sends the password; any other tag starts the account check.
        if (view == nextButton) {
            String account = emailInput.getText().toString().trim();
            if (TextUtils.isEmpty(account) || !account.contains("@")) {
                showToastResource(R.string.lilith_sdk_input_email_number_error);
                return;
            }

            if ("login".equals(nextButton.getTag().toString())) {
                submitEmailPassword();
                return;
            }

            requestEmailCode();

        } else if (view == passwordLayout) {
            setPasswordVisible(!passwordVisible);
        } else if (view == codeLoginView) {
            // Code login opens the register screen with the current actionType unchanged.
            openRegisterWithAction(actionType);
        } else if (view == forgetPassView) {
            openForgetPassActivity();
        } else if (view == diagnoseView) {
            // 诊断按钮点击不做处理
        } else if (view == accountSwitchView) {
            // Confirming switches this screen into mode 3 and sets returnToBind so back returns to
            // bind mode; clearing the email also resets the password step through the email
            // watcher.
            showConfirmDialog(false, getString(R.string.lilith_sdk_new_bind_account_dialog_content_tourist_tips), new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    actionType = 3;
                    titleView.setText(R.string.lilith_sdk_new_switch_account);

                    String content = getResources().getString(R.string.lilith_sdk_new_login_account_content);
                    contextView.setText(content);

                    emailInput.setText("");

                    accountSwitchView.setVisibility(View.GONE);
                    returnToBind = true;
                }
            });
        }
    }

    private void onThirdLoginSelected(Object object) {
        // The row tag is a LoginType id. Each case records its THIRD_PARTY_* index before the null
        // check, so thirdPartyType changes even when that provider has no strategy. In modes 3, 10
        // and 1 the provider login starts with sessionId, in any other mode its bind starts, and
        // unknown ids are only logged.
        int loginTypeId = (Integer) object;
        switch (loginTypeId) {
            case 2://facebook
                thirdPartyType = THIRD_PARTY_FACEBOOK;
                if (facebookStrategy == null) {
                    return;
                }
                if (actionType == 3 || actionType == 10 || actionType == 1) {
                    facebookStrategy.startThirdLogin(sessionId);
                } else {
                    facebookStrategy.startBind();
                }
                break;
            case 9://google
                thirdPartyType = THIRD_PARTY_GOOGLE;
                if (googleStrategy == null) {
                    return;
                }
                if (actionType == 3 || actionType == 10 || actionType == 1) {
                    googleStrategy.startThirdLogin(sessionId);
                } else {
                    googleStrategy.startBind();
                }
                break;
            case 10://Line
                thirdPartyType = THIRD_PARTY_LINE;
                if (lineStrategy == null) {
                    return;
                }
                if (actionType == 3 || actionType == 10 || actionType == 1) {
                    lineStrategy.startThirdLogin(sessionId);
                } else {
                    lineStrategy.startBind();
                }
                break;
            case 11://Twitter
                thirdPartyType = THIRD_PARTY_TWITTER;
                if (twitterStrategy == null) {
                    return;
                }
                if (actionType == 3 || actionType == 10 || actionType == 1) {
                    twitterStrategy.startThirdLogin(sessionId);
                } else {
                    twitterStrategy.startBind();
                }
                break;
            case 15://tiktok
                thirdPartyType = THIRD_PARTY_TIKTOK;
                if (tiktokStrategy == null) {
                    return;
                }
                if (actionType == 3 || actionType == 10 || actionType == 1) {
                    tiktokStrategy.startThirdLogin(sessionId);
                } else {
                    tiktokStrategy.startBind();
                }
                break;
            case 16://Steam
                thirdPartyType = THIRD_PARTY_STEAM;
                if (steamStrategy == null) {
                    return;
                }
                if (actionType == 3 || actionType == 10 || actionType == 1) {
                    steamStrategy.startThirdLogin(sessionId);
                } else {
                    steamStrategy.startBind();
                }
                break;
            default:
                LLog.d("UILessUserInfoActivity", "type wrong");
        }
    }

    /**
     * 逐项测量，使列表高度容纳所有条目
     */
    private void fitListViewHeight(ListView listView) {

        // Rows are measured with unspecified specs (0, 0), so each row takes its natural height;
        // with no adapter the list height is left as laid out.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the sum of the measured rows plus one divider between each pair: three
        // rows of 48 with a divider of 2 give 144 + 4 = 148. An empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's tag carries the provider id; position and id are not used.
        onThirdLoginSelected(view.getTag());
    }

    public void onBackAction(View view) {
        // fromType 2 reports a login failure with TYPE_NONE and code 10020014 and then finishes,
        // whatever returnToBind is; otherwise returnToBind restores bind mode and keeps the screen
        // open.
        if (this.fromType == 2) {
            AccountSwitcher.getInstance().notifyLoginFail(this, LoginType.TYPE_NONE, 10020014);
        } else if (returnToBind) {
            switchToBindMode();
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Follows the same rules as onBackAction, but ends with the default back handling instead
        // of finish.
        if (this.fromType == 2) {
            AccountSwitcher.getInstance().notifyLoginFail(this, LoginType.TYPE_NONE, 10020014);
        } else if (returnToBind) {
            switchToBindMode();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 设置密码是否可见
     */
    private void setPasswordVisible(boolean isVisible) {

        // The text is read first, then set again after the input type changes, with the cursor
        // placed at its end; an empty field is skipped.
        String passwords = this.passwordInput.getText().toString();
        if(isVisible){
            visibilityIcon.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            visibilityIcon.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordVisible = isVisible;
        if (!passwords.isEmpty()) {
            passwordInput.setText(passwords);
            passwordInput.setSelection(passwords.length());
        }
    }

    /**
     * Forwards sessionId and finishes this screen, so going back from the user-info screen does
     * not return here.
     */
    private void openUserInfoActivity() {
        Intent intent = new Intent(this, UILessUserInfoActivity.class);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
        this.finish();
    }

    /**
     * ACTION_TYPE mapping: 3, 10 and 1 all become 9, with FROM_TYPE 6 for 10 and 7 for 1, and any
     * other value becomes 2. This screen stays open; only the bind observer is unregistered, and
     * onResume registers it again on return.
     */
    private void openRegisterActivity() {
        Intent intent = new Intent(this, UILessRegisterActivity.class);
        intent.putExtra("type", accountType);
        if (actionType == 3) {
            intent.putExtra("ACTION_TYPE", 9);
        } else if (actionType == 10) {
            intent.putExtra("ACTION_TYPE", 9);
            intent.putExtra("FROM_TYPE", 6);
        } else if (actionType == 1) {
            intent.putExtra("ACTION_TYPE", 9);
            intent.putExtra("FROM_TYPE", 7);
        } else {
            intent.putExtra("ACTION_TYPE", 2);
        }
        intent.putExtra("phone", emailInput.getText().toString());
        intent.putExtra("has_pass", hasPass);
        intent.putExtra("need_show_receive_news", true);
        intent.putExtra("session_id", sessionId);
        startActivity(intent);

        unregisterObserver(this.bindObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the password step; Next starts disabled until the password watcher sees text.
     */
    private void restoreLoginMode() {
        codeLoginView.setVisibility(View.VISIBLE);
        loginPasswordsLayout.setVisibility(View.VISIBLE);
        forgetPassLayout.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.lilith_sdk_new_login);
        nextButton.setTag("login");
        nextButton.setEnabled(false);
    }

    private void openForgetPassActivity() {
        // Opens forgot-password with the current mode and typed email; this screen stays on the
        // back stack.
        Intent intent = new Intent(this, UILessForgetPassActivity.class);
        intent.putExtra("ACTION_TYPE", actionType);
        intent.putExtra("type", accountType);
        intent.putExtra("phone", emailInput.getText().toString());
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    /**
     * Unlike openRegisterActivity, this passes the action unchanged and sends no has_pass or
     * receive-news extras.
     */
    private void openRegisterWithAction(int action) {
        Intent intent = new Intent(this, UILessRegisterActivity.class);
        intent.putExtra("ACTION_TYPE", action);
        intent.putExtra("type", accountType);
        intent.putExtra("phone", emailInput.getText().toString());
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    /**
     * Undoes the switch dialog: mode 2, bind title and text, switch link shown again, returnToBind
     * cleared. Clearing the email fires its watcher, which leaves Next disabled with the "next"
     * tag, and the explicit resets below do the same.
     */
    private void switchToBindMode() {
        actionType = 2;
        titleView.setText(R.string.lilith_sdk_new_bind_account);

        String content = getResources().getString(R.string.lilith_sdk_new_bind_account_content);
        contextView.setText(content);

        emailInput.setText("");
        accountSwitchView.setVisibility(View.VISIBLE);
        loginPasswordsLayout.setVisibility(View.GONE);
        forgetPassLayout.setVisibility(View.GONE);
        nextButton.setTag("next");
        nextButton.setEnabled(false);
        returnToBind = false;
    }

    /**
     * thirdPartyType is mapped to a LoginType, and any value not listed, including the -1 set for
     * email, gives TYPE_NONE. actionType 3 reports a switch failure; any other value reports a
     * login failure.
     */
    private void sendSwitchAccountFailBroadcast(int errorCode) {
        LoginType lt;
        switch (thirdPartyType) {
            case THIRD_PARTY_FACEBOOK:
                lt = LoginType.TYPE_FACEBOOK_LOGIN;
                break;
            case THIRD_PARTY_GOOGLE:
                lt = LoginType.TYPE_GOOGLE_LOGIN;
                break;
            case THIRD_PARTY_LINE:
                lt = LoginType.TYPE_LINE_LOGIN;
                break;
            case THIRD_PARTY_TWITTER:
                lt = LoginType.TYPE_TWITTER_LOGIN;
                break;
            default:
                lt = LoginType.TYPE_NONE;
        }
        if (this.actionType == 3) {
            LLog.reportTraceLog(TAG, "sendSwitchAccountFailBroadcast: switch");
            AccountSwitcher.getInstance().notifySwitchFail(this, lt, errorCode);
        } else {
            LLog.reportTraceLog(TAG, "sendSwitchAccountFailBroadcast: login");
            AccountSwitcher.getInstance().notifyLoginFail(this, lt, errorCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to CaptchaManager after the default handling.
        CaptchaManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(int merchantId, Map<String, String> requestParams, BaseLoginStrategy strategy) {
        // A strategy that reports success is stored, together with its parameters, as the current
        // attempt that a captcha retry will resend.
        currentStrategy = strategy;
        this.requestParams = requestParams;
    }

    @Override
    public void onFail(int errorCode, Map<String, String> requestParams, BaseLoginStrategy strategy) {
        // A strategy failure is only logged with its code and the strategy type, or an empty
        // string when the strategy is null.
        LLog.w(TAG, "errCode==" + errorCode + "==" + (strategy != null ? strategy.getType() : ""));
    }

    /**
     * The positive button runs the given listener. Unless hideNegative is true, a cancel button is
     * added that only dismisses the dialog.
     */
    public void showConfirmDialog(boolean hideNegative, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = DialogUtils.createBuilder(this)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(R.string.lilith_sdk_dialog_confirm,
                        listener);
        if(!hideNegative) {
            alertDialogBuilder.setNegativeButton(R.string.lilith_sdk_hint_cancel, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        final AlertDialog alert = alertDialogBuilder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
