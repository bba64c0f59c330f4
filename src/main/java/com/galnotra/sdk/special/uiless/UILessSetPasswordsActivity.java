/*
 * Runs a dialog-style screen where a user sets a new password for an email account: it sends a
 * code to the address passed in the "phone" extra, checks the code the user types, resets the
 * password with the token that check returns, and then logs in with the new password. Each network
 * step is started through a handler fetched from SDKRuntime, and its result comes back through one
 * of three observer fields that are registered in onResume and unregistered in onPause. State
 * passes between steps through fields: resetToken goes from the code check to the reset, and
 * requestParams with loginStrategy go from the login to the captcha retry. A login failure goes to
 * LoginErrorHandler, whose captcha path retries the same login with the captcha ticket added; a
 * successful login completes the account switch and closes every activity.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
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

import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.CaptchaTimer;
import com.galnotra.sdk.CaptchaFailTip;
import com.galnotra.sdk.VerifyCallback;
import com.galnotra.sdk.ConnectionErrorDialogListeners;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.PasswordHandler;
import com.galnotra.sdk.ClickableTextBuilder;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.CodeSendObserver;
import com.galnotra.sdk.CipherUtil;
import com.galnotra.sdk.EmailCodeHandler2;
import com.galnotra.sdk.LoginStrategyFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessSetPasswordsActivity extends BaseDialogActivity implements View.OnClickListener,
        TextWatcher, BaseLoginStrategy.LoginCallback2 {
    public static final String logTag = "UILessSetPasswords";
    public EditText emailInput;
    public TextView countDownView;
    public EditText passwordInput;
    public LinearLayout passwordLayout;
    public TextView visibilityToggle;
    public Button nextButton;
    /**
     * Token from the code-verification response, set in sendCodeCallback and sent with the
     * password reset; it stays null until a code has been verified.
     */
    public String resetToken;
    public boolean passwordVisible = false;
    /**
     * Strategy of the latest email login, kept so the captcha retry can log in again the same way.
     */
    public BaseLoginStrategy loginStrategy = null;
    /**
     * Parameters of the latest email login; the captcha retry adds the ticket fields to this same
     * map before sending it again.
     */
    public final Map<String, String> requestParams = new HashMap<>();
    public String accountName;

    /**
     * Posts the one-second countdown ticks on the UI thread; its queue is cleared in onDestroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Switches the input type between plain and hidden, swaps the eye icon, and records the new
     * state so the next toggle flips it back.
     */
    private void setPasswordVisible(boolean passwordVisible) {
        String pwdText = passwordInput.getText().toString().trim();

        // 145: 明文密码, 129: 隐藏密码
        if (passwordVisible) {
            visibilityToggle.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            passwordInput.setInputType(145);
        } else {
            visibilityToggle.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            passwordInput.setInputType(129);
        }
        this.passwordVisible = passwordVisible;
        // The trimmed text is written back and the cursor placed at its end; surrounding spaces
        // are therefore dropped on each toggle.
        if (!TextUtils.isEmpty(pwdText)) {
            passwordInput.setText(pwdText);
            passwordInput.setSelection(pwdText.length());
        }
    }

    public boolean isUILessStyle() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLandscape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_landscape);
            setScreenOrientation(2);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_portrait);
            setScreenOrientation(1);
        }

        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                // If the extra is missing, trim throws on null, the catch swallows it, and
                // accountName stays null; requestEmailCode then only shows the email-format toast.
                accountName = intent.getStringExtra("phone").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView title = (TextView) this.findViewById(R.id.tv_common_title_context);
        ImageView backIcon = (ImageView) this.findViewById(R.id.iv_common_title_left_btn);
        title.setText(getString(R.string.lilith_sdk_new_set_pass));
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        TextView countCannotReceive = (TextView) findViewById(R.id.tv_code_cannot_receive);
        TextView enterTipTv = (TextView) findViewById(R.id.tv_lilith_park_abroad_setpwd_title);
        TextView specialTextView = (TextView) findViewById(R.id.tv_lilith_park_abroad_setpwd_special_alert);
        emailInput = (EditText) findViewById(R.id.et_lilith_park_abroad_setpwd_email);
        countDownView = (TextView) findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down);

        passwordInput = (EditText) findViewById(R.id.et_lilith_park_abroad_common_login_pwd);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_lilith_park_abroad_common_login_pwd);
        RelativeLayout showHideLayout = (RelativeLayout) findViewById(R.id.rl_lilith_park_abroad_common_login_see);
        visibilityToggle = (TextView) findViewById(R.id.icon_see);
        nextButton = (Button) findViewById(R.id.btn_lilith_park_abroad_setpwd_next);

        passwordLayout.setVisibility(View.VISIBLE);
        // Starts hidden, which matches the initial passwordVisible value of false.
        passwordInput.setInputType(129);

        countCannotReceive.setOnClickListener(new SingleClickListener(this));
        countDownView.setOnClickListener(new SingleClickListener(this));
        showHideLayout.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));
        // Both fields share one watcher, so the Next button always reflects both of them together.
        emailInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        String strPhone = getString(R.string.lilith_sdk_new_verification_code_send, accountName);
        enterTipTv.setText(strPhone);

        String strNFP = getResources().getString(R.string.lilith_sdk_abroad_special_characters);
        CharSequence strNotice = new ClickableTextBuilder(strNFP, strNFP, "!@#$%^&*()_+|~=`{}[]:\";'<>?,./-").build(this);
        specialTextView.append(strNotice);
        // LinkMovementMethod is required for the clickable spans in the appended notice to respond
        // to taps.
        specialTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Sends the first code as soon as the screen opens, so the user starts out waiting for it.
        requestEmailCode();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The resend view is enabled only after the countdown reaches zero (see
        // dismissLoadingDialog), which limits how often requestEmailCode can be called from here.
        if (vid == R.id.btn_lilith_park_abroad_setpwd_next) {
            verifyEmailCode();
        } else if (vid == R.id.rl_lilith_park_abroad_common_login_see) {
            setPasswordVisible(!passwordVisible);
        } else if (vid == R.id.iv_common_title_left_btn) {
            finish();
        }  else if (vid == R.id.tv_lilith_park_abroad_setpwd_count_down) {
            requestEmailCode();
        } else if (vid == R.id.tv_code_cannot_receive) {
            // Joins five help lines, each followed by a newline, into a single message for a
            // one-button tip dialog.
            String tips = this.getString(R.string.lilith_park_sdk_email_not_receive_step_0) + "\n" +
                    this.getString(R.string.lilith_park_sdk_email_not_receive_step_1) + "\n" +
                    this.getString(R.string.lilith_park_sdk_email_not_receive_step_2) + "\n" +
                    this.getString(R.string.lilith_park_sdk_email_not_receive_step_3) + "\n" +
                    this.getString(R.string.lilith_park_sdk_email_not_receive_step_4)  + "\n";
            new TipDialogBuilder(this).setMessage(tips).setSingleButton().show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable text) {
        // Only checks that both fields are non-empty; the password format is checked later, in
        // submitNewPassword.
        boolean isInputValid = !TextUtils.isEmpty(emailInput.getText().toString()) &&
                !TextUtils.isEmpty(passwordInput.getText().toString());
        nextButton.setEnabled(isInputValid);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    /**
     * Receives the outcome of the login started by loginWithEmail or by the captcha retry.
     */
    public final LoginObserver submitCallback = new LoginObserver() {
        @Override
        public void onSuccess(int code, Map<String, String> map, JSONObject jsonObject) {
            UILessSetPasswordsActivity.this.dismissSubmitProgress();
            // Completes the account switch before closing every activity, which ends the whole
            // flow.
            AccountSwitcher.getInstance().completeSwitch(UILessSetPasswordsActivity.this);
            BaseActivity.finishAllActivities();
        }

        @Override
        public void onFail(int code, Map<String, String> map, JSONObject jsonObject) {
            UILessSetPasswordsActivity.this.dismissSubmitProgress();
            // captchaCallback is passed so that a failure needing a captcha can retry this login
            // once the captcha is solved.
            LoginErrorHandler.handleLoginError(UILessSetPasswordsActivity.this, code, map, captchaCallback);
        }
    };

    public CaptchaManager.CaptchaCallback captchaCallback = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onSucc(String requestId, String ticket, String randStr) {
            LLog.d(logTag, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);
            // The retry needs both captcha values; it reuses the stored params and strategy, so it
            // depends on loginWithEmail having run first.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randStr)) {
                requestParams.put("captcha_ticket", ticket);
                requestParams.put("captcha_randstr", randStr);
                showLoading(getString(R.string.lilith_sdk_abroad_connecting));
                LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
                loginHandler.login(requestParams, null, loginStrategy);
            } else {
                // If either value is empty, the captcha is shown again with the same callback
                // instead of retrying the login.
                CaptchaManager.getInstance().showCaptcha(UILessSetPasswordsActivity.this, "qq", "", "", "",
                        false, captchaCallback);
            }
        }

        @Override
        public void onFail(String requestId, int errCode) {
            LLog.d(logTag, "captcha onFail");
            CommonUtils.showError(UILessSetPasswordsActivity.this, errCode);
        }
    };

    /**
     * Handles results of both code commands: a successful send starts the resend timer, and a
     * successful verify carries the token on to the password reset.
     */
    public final CodeSendObserver sendCodeCallback = new CodeSendObserver() {
        @Override
        public void sendSuccess(int cmd, int code, Map<String, String> params, JSONObject json) {
            try {
                UILessSetPasswordsActivity.this.dismissSubmitProgress();
                if (cmd == EmailCodeHandler2.CMD_SEND_CODE) {  // 发送验证码
                    CaptchaTimer.getInstance().start();
                } else if (cmd == EmailCodeHandler2.CMD_VERIFY_CODE) { // 校验验证码
                    // If "token" is missing (or json is null), this throws, the reset is skipped,
                    // and the catch shows the send-failure dialog.
                    resetToken = json.getString("token");
                    UILessSetPasswordsActivity.this.submitNewPassword();
                }
                // Refreshes the resend countdown; after a send, this starts the per-second ticks.
                UILessSetPasswordsActivity.this.dismissLoadingDialog();
            } catch (Exception e) {
                CommonUtils.showErrorDialog(UILessSetPasswordsActivity.this, 0,
                        UILessSetPasswordsActivity.this.getResources().getString(R.string.lilith_sdk_send_captcha_fail), null);
                e.printStackTrace();
            }
        }

        @Override
        public void sendFail(int cmd, int code, Map<String, String> params, JSONObject jsonObject) {
            UILessSetPasswordsActivity.this.dismissSubmitProgress();
            if (cmd == EmailCodeHandler2.CMD_SEND_CODE) {   // 发送验证码
                CommonUtils.showErrorDialogWithListener(UILessSetPasswordsActivity.this, code, UILessSetPasswordsActivity.this.getResources().getString(R.string.lilith_sdk_send_captcha_fail), null, CaptchaFailTip.INSTANCE);
            } else if (cmd == EmailCodeHandler2.CMD_VERIFY_CODE) { // 校验验证码
                CommonUtils.showErrorDialogWithListener(UILessSetPasswordsActivity.this, code, UILessSetPasswordsActivity.this.getResources().getString(R.string.lilith_sdk_verify_fail), null, ConnectionErrorDialogListeners.INSTANCE);
            } else {
                CommonUtils.showErrorDialog(UILessSetPasswordsActivity.this, code, UILessSetPasswordsActivity.this.getResources().getString(R.string.lilith_sdk_abroad_err_connection), null);
            }
            // The timer is stopped before the countdown view is refreshed, so the view reflects
            // the stopped timer.
            CaptchaTimer.getInstance().stop();
            UILessSetPasswordsActivity.this.dismissLoadingDialog();
        }
    };

    /**
     * Its success triggers the login with the new password; its failure shows the
     * verification-failed dialog.
     */
    public final VerifyCallback verifyCallback = new VerifyCallback() {
        @Override
        public void onSuccess(int verifyType, int code, Map<String, String> params) {
            dismissSubmitProgress();
            loginWithEmail();
        }

        @Override
        public void onFail(int verifyType, int code, Map<String, String> params) {
            UILessSetPasswordsActivity.this.dismissSubmitProgress();
            CommonUtils.showErrorDialog(UILessSetPasswordsActivity.this, code,
                    UILessSetPasswordsActivity.this.getResources().getString(R.string.lilith_sdk_verify_fail), null);
        }
    };

    /**
     * Empty; this screen acts on login outcomes through submitCallback instead of these strategy
     * callbacks.
     */
    @Override
    public void onSuccess(int code, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
    }

    @Override
    public void onFail(int code, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
    }

    /**
     * Despite the name, this updates the resend countdown view. Integer division truncates, for
     * example 4500 ms gives 4, so it shows 4" disabled and re-runs after 1000 ms. At 900 ms it
     * gives 0, so the view is enabled and shows the resend text.
     */
    private void dismissLoadingDialog() {
        long countDownTime = CaptchaTimer.getInstance().getRemainingMillis() / 1000;
        if (countDownTime <= 0) {
            countDownView.setEnabled(true);
            countDownView.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            countDownView.setEnabled(false);
            countDownView.setText(countDownTime + "\"");
            mainHandler.postDelayed(() -> UILessSetPasswordsActivity.this.dismissLoadingDialog(), 1000);
        }
    }

    /**
     * Builds the email-login request from the account and the new password, keeps the request for
     * a captcha retry, and starts the login.
     */
    private void loginWithEmail() {
        String pwd = passwordInput.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        LoginType loginType = LoginType.TYPE_EMAIL_LOGIN;

        BaseLoginStrategy loginStrategy = LoginStrategyFactory.getInstance().createStrategy(this, loginType, this);
        params.put("type", String.valueOf(loginType.getLoginType()));
        params.put("auth_type", String.valueOf(loginType.getAuthType()));
        params.put("player_id", accountName);
        // The trimmed password has a fixed suffix appended before hashing, so the server receives
        // only the hash.
        params.put("pass", CipherUtil.hash(pwd + "PassHandler"));

        this.loginStrategy = loginStrategy;
        // Clearing first removes captcha fields left over from an earlier retry, so a new login
        // never carries a stale ticket.
        requestParams.clear();
        requestParams.putAll(params);
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, loginStrategy);
    }

    /**
     * Resets the timer and disables the resend view before sending. The view is re-enabled only
     * through dismissLoadingDialog once the timer runs out.
     */
    private void requestEmailCode() {
        countDownView.setEnabled(false);
        CaptchaTimer.getInstance().reset();
        // This only checks for an "@"; an empty or null account shows the format toast and sends
        // nothing.
        if (TextUtils.isEmpty(accountName) || !accountName.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16)).sendCode(accountName, 0);
    }

    /**
     * Called only after the code has been verified, so resetToken holds the token from that
     * response.
     */
    private void submitNewPassword() {
        String password = this.passwordInput.getText().toString().trim();
        // Enforces the password rules here rather than in afterTextChanged; an invalid password
        // only shows a toast, and the user must press Next again, which verifies the code again.
        boolean flag = ParamsUtils.isValidPassword(password);
        if (!flag) {
            showToastResource(R.string.lilith_sdk_password_format_error);
        } else {
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            ((PasswordHandler) SDKRuntime.getInstance().getHandler(5)).resetPassword(accountName, 0, resetToken, password);
        }
    }

    /**
     * Sends the trimmed code as typed; the Next button is disabled until both fields contain text.
     */
    private void verifyEmailCode() {
        String verifyCode = this.emailInput.getText().toString().trim();
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        ((EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16)).verifyCode(accountName, 0, verifyCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to CaptchaManager so that a captcha completed on another
        // screen reaches captchaCallback.
        CaptchaManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observers are registered only between onResume and onPause, so results delivered
        // while the screen is paused do not reach these callbacks.
        registerObserver(this.sendCodeCallback, 0);
        registerObserver(this.submitCallback, 0);
        registerObserver(this.verifyCallback, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterObserver(this.sendCodeCallback);
        unregisterObserver(this.submitCallback);
        unregisterObserver(this.verifyCallback);
    }

    @Override
    public void onDestroy() {
        // Removes the pending countdown ticks so none of them touches views after the activity is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
