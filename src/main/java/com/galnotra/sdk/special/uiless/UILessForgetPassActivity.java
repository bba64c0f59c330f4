/*
 * Runs an email password-reset screen. On creation it reads the target address and entry context
 * from the Intent, builds the code-plus-new-password form and at once asks runtime handler 16 to
 * send a code. Send results reach sendCodeCallback, which updates the shared CaptchaTimer and
 * redraws the resend countdown. Pressing next checks the password and calls resetPassword.
 * verifyCallback then stores the returned app token and either logs in again or broadcasts success
 * and closes all activities. The three observers are registered in onResume and removed in
 * onPause, so results only reach this screen while it is in the foreground.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.AbroadLoginManager;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.CaptchaFailTip;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.CaptchaTimer;
import com.galnotra.sdk.ClickableTextBuilder;
import com.galnotra.sdk.CipherUtil;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.ConnectionErrorDialogListeners;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.DialogListeners;
import com.galnotra.sdk.EmailCodeHandler2;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginSnapshot;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.PasswordHandler;
import com.galnotra.sdk.SendCodeCallback;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyCallback;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity listens for clicks on its own views and watches text in both inputs. It also
 * implements LoginCallback2, whose two methods are empty here.
 */
@NotifyLifeCycle
public class UILessForgetPassActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher, BaseLoginStrategy.LoginCallback2 {

    public static final String TAG = "UILessForgetPassActivity";
    /**
     * Taken from the "FROM_TYPE" extra, defaulting to 0. The value 3 makes a successful reset
     * broadcast and close instead of logging in again.
     */
    public int mFromType = 0;
    public EditText emailInput;
    public TextView countDownView;
    public LinearLayout passwordLayout;
    public EditText passwordInput;
    public TextView visibilityIcon;
    public Button nextButton;
    /**
     * Taken from the "ACTION_TYPE" extra. The values 10, 5 and 1 select the action-success
     * broadcast; any other value selects the switch-success broadcast.
     */
    public int mActionType = 0;
    public boolean passwordVisible = false;
    /**
     * Address taken from the "phone" extra. requestEmailCode requires it to contain '@', and
     * loginWithAppToken sends it as both account and player_id.
     */
    public String phone;
    /**
     * Set only by resetToastLock. loginWithAppToken hashes this value, so the re-login depends on
     * next having been pressed earlier in this instance.
     */
    public String password;
    /**
     * Holds the last login query. loginWithAppToken replaces its contents, and a captcha success
     * adds ticket fields before resubmitting it.
     */
    public final Map<String, String> requestParams = new HashMap<>();
    /**
     * Strategy reused by the captcha retry. Set by loginWithAppToken together with requestParams.
     */
    public BaseLoginStrategy loginStrategy = null;
    /**
     * Passed to LoginErrorHandler from requestCallback, so a captcha raised by a failed login
     * reports back here.
     */
    public CaptchaManager.CaptchaCallback captchaCallback = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onFail(String errorMsg, int ret) {
            LLog.d(TAG, "captcha onFail");
            // On captcha failure the error for ret is shown and the user stays on this screen.
            CommonUtils.showError(UILessForgetPassActivity.this, ret);
        }

        @Override
        public void onSucc(String appid, String ticket, String randstr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randstr);
            // An empty ticket or randstr restarts the captcha with this same callback rather than
            // sending incomplete fields.
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randstr)) {
                CaptchaManager.getInstance().startCaptcha(UILessForgetPassActivity.this, "qq", "", "", "", false, captchaCallback);
            } else {
                // Merging into the saved query lets the retry carry the same login fields plus the
                // captcha proof.
                requestParams.put("captcha_ticket", ticket);
                requestParams.put("captcha_randstr", randstr);

                showProgress(getString(R.string.lilith_sdk_abroad_connecting));
                ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(requestParams, null, loginStrategy);
            }
        }
    };

    /**
     * Bound to the main looper so countdown ticks update views on the UI thread. onDestroy clears
     * its pending posts.
     */
    private final Handler countDownHandler = new Handler(Looper.getMainLooper());

    /**
     * Converts CaptchaTimer's remaining milliseconds to whole seconds by integer division. For
     * example, 59500 ms shows 59", while 800 ms gives 0 and re-enables resend.
     */
    private void refreshCountDownView() {
        final Handler handler = countDownHandler;
        long second = CaptchaTimer.getInstance().getRemainingMillis() / 1000;
        if (second <= 0) {
            countDownView.setEnabled(true);
            countDownView.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            countDownView.setEnabled(false);
            countDownView.setText(second+"\"");
            // re-check the remaining time every second until the countdown ends
            handler.postDelayed(() -> refreshCountDownView(), 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation picks the layout, and each branch passes its own value to queryNotchHeight.
        if(isLandscape()){
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_landscape);
            queryNotchHeight(2);
        }else {
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_portrait);
            queryNotchHeight(1);
        }

        Intent intent = getIntent();
        if (intent != null) {
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            mFromType = intent.getIntExtra("FROM_TYPE", 0);
            phone = intent.getStringExtra("phone").trim();
        }


        TextView title = findViewById(R.id.tv_common_title_context);
        ImageView backIcon = findViewById(R.id.iv_common_title_left_btn);
        title.setText(getString(R.string.lilith_sdk_new_forget_pass));
        backIcon.setVisibility(View.VISIBLE);

        backIcon.setOnClickListener(this);

        TextView nd_email_not_receive = findViewById(R.id.tv_code_cannot_receive);
        TextView verificationCodeTitle = findViewById(R.id.tv_lilith_park_abroad_setpwd_title);
        TextView passwordSpecialAlert = findViewById(R.id.tv_lilith_park_abroad_setpwd_special_alert);
        emailInput = findViewById(R.id.et_lilith_park_abroad_setpwd_email);
        countDownView = findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down);

        passwordLayout = findViewById(R.id.ll_lilith_park_abroad_common_login_pwd);
        passwordInput = findViewById(R.id.et_lilith_park_abroad_common_login_pwd);
        final RelativeLayout seeLayout = findViewById(R.id.rl_lilith_park_abroad_common_login_see);
        visibilityIcon = findViewById(R.id.icon_see);
        nextButton = findViewById(R.id.btn_lilith_park_abroad_setpwd_next);

        // The field starts masked, which matches the initial passwordVisible of false.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordLayout.setVisibility(View.VISIBLE);

        // Four views are wrapped in SingleClickListener. The back icon uses this activity
        // directly.
        nd_email_not_receive.setOnClickListener(new SingleClickListener(this));
        countDownView.setOnClickListener(new SingleClickListener(this));
        seeLayout.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));

        // Both inputs share afterTextChanged, which gates the next button.
        emailInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        verificationCodeTitle.setText(getString(R.string.lilith_sdk_new_verification_code_send, phone));

        String abroadSpecialLine = getResources().getString(R.string.lilith_sdk_abroad_special_characters);
        // The special-characters string is appended to the alert as clickable text, built from
        // that resource and the literal character set.
        ClickableTextBuilder clickableTextBuilder = new ClickableTextBuilder(abroadSpecialLine, abroadSpecialLine, "!@#$%^&*()_+|~=`{}[]:\";'<>?,./-");
        passwordSpecialAlert.append(clickableTextBuilder.build(this));
        passwordSpecialAlert.setMovementMethod(LinkMovementMethod.getInstance());

        // A code is requested as soon as the screen opens, before any user action.
        requestEmailCode();
    }

    /**
     * Disables resend and starts the shared timer before checking the address. An address that is
     * empty or has no '@' only shows a toast and sends nothing.
     */
    private void requestEmailCode() {
        countDownView.setEnabled(false);
        CaptchaTimer.getInstance().start();

        if (TextUtils.isEmpty(phone) || !phone.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        showProgress(getString(R.string.lilith_sdk_abroad_connecting));
        // The result returns through sendCodeCallback. The 0 argument is passed as given.
        EmailCodeHandler2 emailCodeHandler = (EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16);
        emailCodeHandler.sendEmailCode(phone, 0);
    }

    /**
     * Dispatches on view id. Next, resend, show-password and the help text arrive through
     * SingleClickListener.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btn_lilith_park_abroad_setpwd_next) {
            resetToastLock();
        } else if (id == R.id.rl_lilith_park_abroad_common_login_see) {
            setPasswordVisible(!passwordVisible);
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_abroad_setpwd_count_down) {
            requestEmailCode();
        } else if (id == R.id.tv_code_cannot_receive) {
            // The five help steps are joined with newlines into a single dialog message with no
            // cancel button.
            String dis = getString(R.string.lilith_park_sdk_email_not_receive_step_0) +"\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_1) +"\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_2) +"\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_3) +"\n" +
                    getString(R.string.lilith_park_sdk_email_not_receive_step_4) +"\n";
            new TipDialogBuilder(this)
                    .setMessage(dis)
                    .hideCancelButton()
                    .show();
        }
    }

    public boolean useDialogTheme() {
        return true;
    }

    public boolean useImmersiveMode() {
        return true;
    }

    /**
     * Reads the trimmed new password and stops with a toast if ParamsUtils rejects it. Otherwise
     * it sends the address, the trimmed code text and the password to runtime handler 5. Any
     * exception is printed and swallowed.
     */
    private void resetToastLock() {
        try {
            password = passwordInput.getText().toString().trim();
            if (!ParamsUtils.isValidPassword(password)) {
                showToastResource(R.string.lilith_sdk_password_format_error);
                return;
            }

            String token = emailInput.getText().toString().trim();
            showProgress(getString(R.string.lilith_sdk_abroad_connecting));
            PasswordHandler reGame = (PasswordHandler) SDKRuntime.getInstance().getHandler(5);
            reGame.resetPassword(phone, token, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the broadcast from mActionType, then finishes every BaseActivity, including this one.
     */
    private void sendSwitchAccountSuccessBroadcast() {
        LLog.reportTraceLog(TAG, "sendSwitchAccountSuccessBroadcast, mActionType = " + mActionType);
        if (mActionType == 10
                || mActionType == 5
                || mActionType == 1) {
            AccountSwitcher.getInstance().sendActionSuccessBroadcast(this);
        } else {
            AccountSwitcher.getInstance().sendSwitchSuccessBroadcast(this);
        }

        BaseActivity.finishAll();
    }

    /**
     * Same effect as the title back icon: this screen alone is finished.
     */
    public void onBackAction(View v) {
        finish();
    }

    /**
     * Changing the input type can disturb the text and cursor, so the text is set again with the
     * cursor at its end. For example, "abc" ends with the selection at 3. Empty input is left
     * untouched.
     */
    private void setPasswordVisible(boolean visible) {
        String inputContent = passwordInput.getText().toString();
        if (visible) {
            visibilityIcon.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            visibilityIcon.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        passwordVisible = visible;

        if (!TextUtils.isEmpty(inputContent)) {
            passwordInput.setText(inputContent);
            passwordInput.setSelection(inputContent.length());
        }
    }

    /**
     * Forwards results to CaptchaManager so a captcha started from this screen can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CaptchaManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observers live only between onResume and onPause. The 0 argument is passed as given.
        addObserver(sendCodeCallback, 0);
        addObserver(requestCallback, 0);
        addObserver(verifyCallback, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeObserver(sendCodeCallback);
        removeObserver(requestCallback);
        removeObserver(verifyCallback);
    }

    @Override
    public void onDestroy() {
        // Drops queued countdown ticks so refreshCountDownView cannot run against a destroyed
        // screen.
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Login outcome observer. On failure, the error code and query go to LoginErrorHandler with
     * captchaCallback. On success, the broadcast already finishes all activities, and finishAll
     * runs again after it.
     */
    public final LoginObserver requestCallback = new LoginObserver() {
        @Override
        public void onFail(int errorCode, Map<String, String> query, JSONObject result) {
            hideLoading();
            LoginErrorHandler.handle(UILessForgetPassActivity.this, errorCode, query, captchaCallback);
        }

        @Override
        public void onSuccess(int errorCode, Map<String, String> query, JSONObject result) {
            hideLoading();
            sendSwitchAccountSuccessBroadcast();
            BaseActivity.finishAll();
        }
    };

    /**
     * Writes the new token and uid onto the current user and saves them. The login snapshot is
     * rebuilt from that user, keeping the previous snapshot's login time and extra info when one
     * exists. The token is also pushed to AbroadLoginManager and the log parameter center. With no
     * current user, it only logs. Exceptions are logged and swallowed.
     */
    private void refreshToken(String appToken, long appUid) {
        try {
            final AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(0);
            final UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            User user = userManager.getCurrentUser();
            if (user != null) {
                user.setAppToken(appToken);
                user.setAppUid(appUid);
                userManager.updateUser(user);
                LoginSnapshot loginSnapshot = userManager.getLoginSnapshot();
                LoginSnapshot saveSnapshot = new LoginSnapshot(user);
                if (loginSnapshot != null) {
                    saveSnapshot.setLoginTime(loginSnapshot.getLoginTime());
                    saveSnapshot.setExtraInfo(loginSnapshot.getExtraInfo());
                }
                userManager.saveLoginSnapshot(saveSnapshot);
                AbroadLoginManager.INSTANCE.updateToken(user.getAppUid(), appToken);
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(appToken);

            } else {
                LLog.re(TAG,  "refreshToken user is null not refresh");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LLog.re(TAG,  "=== refreshToken ===" + e);
        }
    }

    /**
     * On failure, the verify-fail dialog is shown with the returned code.
     */
    public final VerifyCallback verifyCallback = new VerifyCallback() {
        @Override
        public void onFail(int type, int code, Map<String, String> query) {
            hideLoading();
            CommonUtils.showErrorDialog(UILessForgetPassActivity.this, code, getResources().getString(R.string.lilith_sdk_verify_fail), null, DialogListeners.INSTANCE);
        }

        @Override
        public void onSuccess(int type, Map<String, String> query, JSONObject result) {
            hideLoading();

            // optString yields "" and optLong yields 0 when a key is absent. A response without
            // app_token skips the token branch and just finishes all activities.
            if (result != null) {
                String tempToken = result.optString("app_token");
                long tempUid = result.optLong("app_uid");
                if (!TextUtils.isEmpty(tempToken)) {
                    refreshToken(tempToken, tempUid);

                    // every entry point except from-type 3 logs in again with the new token
                    if (mFromType != 3) {
                        loginWithAppToken(tempToken);
                        return;
                    }

                    sendSwitchAccountSuccessBroadcast();
                }

            } else {
                // A null response is only traced, and all activities are still finished below.
                LLog.reportTraceLog(TAG, "ResetPassObserver onSuccess , response is null");
            }

            BaseActivity.finishAll();
        }
    };
    /**
     * A CMD_SEND_CODE success marks the timer limited so the countdown runs. Any other command
     * marks it finished, which re-enables resend on the refresh.
     */
    public final SendCodeCallback sendCodeCallback = new SendCodeCallback() {
        @Override
        public void sendSuccess(int cmd, int errCode, Map<String, String> query, JSONObject result) {
            hideLoading();
            try {
                if (cmd == EmailCodeHandler2.CMD_SEND_CODE) {
                    CaptchaTimer.getInstance().markLimited();
                } else {
                    CaptchaTimer.getInstance().markFinished();
                }

                refreshCountDownView();
            } catch (Exception e) {
                // An exception while updating the countdown is reported as a send failure with
                // code 0.
                CommonUtils.showErrorDialog(UILessForgetPassActivity.this, 0, getResources().getString(R.string.lilith_sdk_send_captcha_fail), null);
                e.printStackTrace();
            }
        }

        @Override
        public void sendFail(int cmd, int errCode, Map<String, String> querys, JSONObject jData) {
            hideLoading();
            // The dialog text and listener depend on which command failed. A send failure uses the
            // captcha tip listener, and a verify failure uses the connection-error listener.
            if (cmd == EmailCodeHandler2.CMD_SEND_CODE) {
                CommonUtils.showErrorDialog(UILessForgetPassActivity.this, errCode, getResources().getString(R.string.lilith_sdk_send_captcha_fail), null, CaptchaFailTip.INSTANCE);
            } else if (cmd == EmailCodeHandler2.CMD_VERIFY_CODE) {
                CommonUtils.showErrorDialog(UILessForgetPassActivity.this, errCode, getResources().getString(R.string.lilith_sdk_abroad_err_connection), null, ConnectionErrorDialogListeners.INSTANCE);
            } else {
                CommonUtils.showErrorDialog(UILessForgetPassActivity.this, errCode, getResources().getString(R.string.lilith_sdk_abroad_err_connection), null);
            }
            // Every failure ends the timer so the user can request a new code right away.
            CaptchaTimer.getInstance().markFinished();
            refreshCountDownView();
        }
    };

    /**
     * Builds an email-type login from the fresh app token. The pass field is the hash of the
     * password with "PassHandler" appended. Exceptions are printed and swallowed.
     */
    public void loginWithAppToken(String appToken) {
        try {
            BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_EMAIL_LOGIN, this);

            LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
            Map<String, String> loginQuerys = new HashMap<>();
            loginQuerys.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            loginQuerys.put("auth_type", String.valueOf(0));
            loginQuerys.put("token", appToken);

            loginQuerys.put("account", phone);
            loginQuerys.put("player_id", phone);
            loginQuerys.put("pass", CipherUtil.hash(password + "PassHandler"));

            // Clearing first drops captcha fields from an earlier attempt, so a retry carries only
            // this query plus any new ticket.
            requestParams.clear();
            requestParams.putAll(loginQuerys);
            // Saved with requestParams so captchaCallback can resubmit the same login.
            loginStrategy = strategy;
            showProgress(getString(R.string.lilith_sdk_abroad_connecting));
            loginHandler.login(loginQuerys, null, strategy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: this activity takes no action on these strategy callbacks.
     */
    @Override
    public void onSuccess(int logType, Map<String, String> loginQuerys, BaseLoginStrategy ability) {

    }

    @Override
    public void onFail(int errorCode, Map<String, String> loginQuerys, BaseLoginStrategy ability) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Next is enabled only while both fields are non-empty. The text is not trimmed here, so
     * spaces alone count; resetToastLock trims before checking.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String phoneNum = emailInput.getText().toString();
        String pass = passwordInput.getText().toString();
        nextButton.setEnabled(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(pass));
    }
}
