/*
 * Runs a dialog-style screen that binds an email address to the logged-in user. The next button
 * asks EmailCodeHandler about the typed email, and checkCallback decides from the check result
 * whether dismissLoadingDialog submits the bind through AccountBindHandler with the typed code.
 * Resends go through EmailCodeHandler2 and sendCallback, while CaptchaTimer and resetToastLock
 * drive the resend button's countdown. verifyCallback turns a returned app_uid and app_token into
 * an automatic login. bindCallback then reports the email bind and opens UILessUserInfoActivity,
 * or hands a failure to LoginErrorHandler, whose captcha result retries the saved login.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.AccountBindHandler;
import com.galnotra.sdk.AccountCheckCallback;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.CaptchaFailTip;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.CaptchaSendObserver;
import com.galnotra.sdk.CaptchaTimer;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.EmailCodeHandler;
import com.galnotra.sdk.EmailCodeHandler2;
import com.galnotra.sdk.ErrorDialogStyle;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NotifyLifeCycle
public class UILessBindEmailActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher {

    public static final String TAG = "UILessBindEmailActivity";
    public Button nextButton;
    public TextView resendButton;
    public EditText emailInput;
    public EditText codeInput;
    public CheckBox newsCheckBox;
    public ImageView clearButton;

    /**
     * Filled by verifyCallback from app_uid and app_token and read by autoLogin; keeps its
     * previous value (initially 0 or null) when the response lacks either key.
     */
    public int playerId;
    public String password;
    /**
     * Current user from UserManager; dismissLoadingDialog takes the app_uid and app_token for the
     * bind from it.
     */
    public User user;
    /**
     * Parameters of the last autoLogin, kept so captchaListener can add the captcha ticket and
     * resend the same login; final, so it is cleared and refilled rather than replaced.
     */
    public final Map<String, String> params = new HashMap<>();
    /**
     * Strategy of the last autoLogin, reused by the captcha retry; null until autoLogin has run.
     */
    public BaseLoginStrategy loginStrategy = null; // 登陆策略
    /**
     * Main-looper handler that runs resetToastLock's one-second ticks; emptied in onDestroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chooses the layout by orientation and passes 2 to queryNotchHeight in landscape and 1 in
        // portrait.
        if (isLandscape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_bind_email_landscape);
            queryNotchHeight(2);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_bind_email_portrait);
            queryNotchHeight(1);
        }

        Intent intent = getIntent();
        // Extra key is read as "atter_tag"; stays 0 when there is no intent or no such extra.
        int attr_tag = 0;
        if (intent != null) {
            attr_tag = intent.getIntExtra("atter_tag", 0);
        }

        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(0);
        user = manager.getCurrentUser();

        // With no logged-in user this returns before any view is found or listener attached, so
        // the screen shows but none of its controls react.
        if (user == null) {
            return;
        }

        // If the user already has the login type from LoginType.parseValue(1, 0) and the caller
        // passed atter_tag 1, error 10020203 is reported through AccountSwitcher and the screen
        // closes.
        if (user.userInfo.containsLoginType(LoginType.parseValue(1, 0)) && attr_tag == 1) {
            AccountSwitcher.getInstance().notifyError(this, 10020203);
            finish();
            return;
        }


        TextView tvTitle = (TextView) findViewById(R.id.tv_common_title_context);
        ImageView imageView = (ImageView) findViewById(R.id.iv_common_title_right_btn);

        tvTitle.setText(getString(R.string.lilith_sdk_new_bind_account));
        imageView.setVisibility(View.VISIBLE);
        clearButton = (ImageView) findViewById(R.id.iv_lilith_park_abroad_account_clear);
        emailInput = (EditText) findViewById(R.id.et_lilith_park_abroad_common_login_email);
        codeInput = (EditText) findViewById(R.id.et_lilith_park_abroad_bind_email);
        resendButton = (TextView) findViewById(R.id.tv_lilith_park_abroad_bind_email_retry);
        nextButton = (Button) findViewById(R.id.btn_lilith_park_abroad_bind_email_next);
        newsCheckBox = (CheckBox) findViewById(R.id.cb_lilith_park_abroad_bind_email_receive_news);
        TextView tvReceiveTips = (TextView) findViewById(R.id.tv_code_cannot_receive);

        // Every click listener wraps this activity in SingleClickListener, so clicks end up in
        // onClick.
        tvReceiveTips.setOnClickListener(new SingleClickListener(this));
        imageView.setOnClickListener(new SingleClickListener(this));
        resendButton.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));
        clearButton.setOnClickListener(new SingleClickListener(this));
        // Both fields share this watcher, so afterTextChanged re-evaluates both whichever one
        // changed.
        emailInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);

    }


    public boolean isDialogStyle() {
        return true;
    }

    public boolean isUILessStyle() {
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registration here and removal in onPause pair up, so the four observers are attached
        // only while the activity is resumed.
        registerObserver(verifyCallback, 0);
        registerObserver(bindCallback, 0);
        registerObserver(checkCallback, 0);
        registerObserver(sendCallback, 0);

    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterObserver(verifyCallback);
        unregisterObserver(bindCallback);
        unregisterObserver(checkCallback);
        unregisterObserver(sendCallback);
    }

    @Override
    public void onDestroy() {
        // Drops pending resetToastLock ticks so they stop rescheduling once the activity is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to CaptchaManager after the base handling.
        CaptchaManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches on view id; ids not listed are ignored.
        if (id == R.id.btn_lilith_park_abroad_bind_email_next) {
            // Only starts the check; the bind itself is submitted later from checkCallback through
            // dismissLoadingDialog.
            sendEmailCode();
        } else if (id == R.id.iv_common_title_right_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_abroad_bind_email_retry) {
            resendEmailCode();
        } else if (id == R.id.tv_code_cannot_receive) {
            // Joins the five help steps, each followed by a newline (the last too), into one
            // single-button tip dialog.
            StringBuilder sb = new StringBuilder();

            sb.append(getString(R.string.lilith_park_sdk_email_not_receive_step_0)).append("\n");
            sb.append(getString(R.string.lilith_park_sdk_email_not_receive_step_1)).append("\n");
            sb.append(getString(R.string.lilith_park_sdk_email_not_receive_step_2)).append("\n");
            sb.append(getString(R.string.lilith_park_sdk_email_not_receive_step_3)).append("\n");
            sb.append(getString(R.string.lilith_park_sdk_email_not_receive_step_4)).append("\n");

            new TipDialogBuilder(this).setMessage(sb.toString()).setSingleButton().show();


        } else if (id == R.id.iv_lilith_park_abroad_account_clear) {
            // Emptying the field fires afterTextChanged, which hides this clear button and
            // disables next.
            emailInput.setText("");
        }
    }


    /**
     * Passed to LoginErrorHandler by bindCallback.onFail; onFail shows the error for errCode.
     */
    public CaptchaManager.CaptchaCallback captchaListener = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onFail(String appId, int errCode) {
            LLog.d(TAG, "captcha onFail");
            CommonUtils.showError(UILessBindEmailActivity.this, errCode);
        }

        @Override
        public void onSucc(String appId, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess");
            // If either ticket or randStr is empty the captcha is started again with "qq" and this
            // same listener instead of retrying the login.
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                CaptchaManager.getInstance().startCaptcha(UILessBindEmailActivity.this,
                        "qq", "", "", "", false, captchaListener);
                return;
            }
            // Adds the captcha fields to the params saved by autoLogin and repeats that login with
            // the saved loginStrategy.
            params.put("captcha_ticket", ticket);
            params.put("captcha_randstr", randStr);
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(
                    params, null, loginStrategy);
        }
    };

    /**
     * Builds auto-login params from playerId and password and logs in with a fresh auto-login
     * strategy.
     */
    private void autoLogin() {
        Map<String, String> params = new HashMap<>();

        // 获取对应策略
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_AUTO_LOGIN, null);

        // 设置自动登录参数
        params.put("type", String.valueOf(LoginType.TYPE_AUTO_LOGIN.getLoginType()));
        params.put("player_id", String.valueOf(playerId));
        params.put("pass", password);

        // 清空之前保存的参数，保存本次的数据，验证码通过后重新登录时使用
        this.params.clear();
        // A copy is kept in the field because the local map shadows it; the captcha retry needs
        // these exact values.
        this.params.putAll(params);

        // 保存登录策略
        loginStrategy = strategy;

        // 显示loading
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));

        // 开始登陆
        ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, strategy);
    }

    /**
     * Validation only checks that the trimmed text is non-empty and contains "@": " a@ " passes as
     * "a@", "ab" shows the error toast. Unlike resend, no loading is shown here.
     */
    private void sendEmailCode() {
        String email = emailInput.getText().toString().trim();

        // 校验规则：确保输入的内容包含"@"
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        EmailCodeHandler codeHandler = (EmailCodeHandler)
                SDKRuntime.getInstance().getHandler(15);

        codeHandler.request(email, 0);
    }

    private void resendEmailCode() {
        String email = emailInput.getText().toString().trim();

        // 校验规则：确保输入的内容包含"@"
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        // Disables resend and locks the timer before the request so repeated taps cannot start a
        // second send; sendCallback later restores the button through resetToastLock.
        resendButton.setEnabled(false);
        CaptchaTimer.getInstance().lock();
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));

        EmailCodeHandler2 codeHandler = (EmailCodeHandler2)
                SDKRuntime.getInstance().getHandler(16);

        codeHandler.sendCode(email, 0);

    }

    /**
     * Outcome of the account check started from the next button.
     */
    public final AccountCheckCallback checkCallback =
            new AccountCheckCallback() {

                @Override
                public void checkSuccess(int cmd, int code, Map<String, String> params, JSONObject response) {
                    try {
                        // A true has_app_uid shows the already-bound toast and stops; false or a
                        // missing key goes on to submit the bind.
                        if (response.has("has_app_uid") && response.getBoolean("has_app_uid")) {
                            CommonToast.makeCommonText(UILessBindEmailActivity.this, UILessBindEmailActivity.this.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips), Toast.LENGTH_LONG).showAtCenter();
                        } else {
                            dismissLoadingDialog();
                        }
                    } catch (JSONException e) {
                        // getBoolean throws when has_app_uid is not a boolean, which shows the
                        // connection error with code 10021013.
                        showToast(UILessBindEmailActivity.this.getResources().
                                getString(R.string.lilith_sdk_err_connection,
                                        String.valueOf(10021013)));
                        e.printStackTrace();
                    }
                }

                @Override
                public void checkFail(int cmd, int code, Map<String, String> params, JSONObject response) {
                    LLog.d(TAG, "cmd==" + cmd + "==errCode==" + code + "==response==" + response);
                    try {
                        // Code 903 is treated as a go-ahead and submits the bind; every other code
                        // is shown as an error.
                        if (code == 903) {
                            dismissLoadingDialog();
                        } else {
                            CommonUtils.showError(UILessBindEmailActivity.this, code);
                        }
                    } catch (Exception e) {
                        CommonUtils.showError(UILessBindEmailActivity.this, code, e.getMessage(), null);
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Outcome of the resend request from resendEmailCode.
     */
    public final CaptchaSendObserver sendCallback =
            new CaptchaSendObserver() {
                @Override
                public void sendSuccess(int cmd, int code, Map<String, String> params, JSONObject result) {
                    try {
                        hideLoading();
                        // Only the send-code command starts the countdown; resetToastLock runs
                        // either way so the button matches the timer.
                        if (cmd == EmailCodeHandler2.CMD_SEND_CODE) {
                            CaptchaTimer.getInstance().startCountdown();
                        }
                        resetToastLock();
                    } catch (Exception e) {
                        CommonUtils.showError(UILessBindEmailActivity.this, 0, getResources().
                                getString(R.string.lilith_sdk_send_captcha_fail), null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void sendFail(int cmd, int code, Map<String, String> params, JSONObject response) {
                    hideLoading();
                    if (cmd == EmailCodeHandler2.CMD_SEND_CODE) {
                        CommonUtils.showError(UILessBindEmailActivity.this, code,
                                getResources().getString(R.string.lilith_sdk_send_captcha_fail), null, CaptchaFailTip.DEFAULT);
                    }

                    // The countdown is cancelled before resetToastLock, which re-enables the
                    // button once the remaining time reads zero or less.
                    CaptchaTimer.getInstance().cancelCountdown();
                    resetToastLock();
                }
            };

    public final BindObserver verifyCallback = new BindObserver() {

        @Override
        public void onSuccess(int cmd, Map<String, String> extraMap, JSONObject originalResult) {
            hideLoading();

            try {
                // Both keys are required; otherwise playerId and password keep their earlier
                // values and autoLogin still runs with them.
                if (originalResult.has("app_uid") && originalResult.has("app_token")) {
                    playerId = originalResult.getInt("app_uid");
                    password = originalResult.getString("app_token");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            autoLogin();
        }

        @Override
        public void onFail(int cmd, Map<String, String> extraMap, JSONObject originalResult) {
            hideLoading();

            int failTip = R.string.lilith_sdk_verify_fail;
            // Passes cmd as the error-code argument together with the verify-fail text.
            CommonUtils.showError(UILessBindEmailActivity.this,
                    cmd, getResources().getString(failTip), null, ErrorDialogStyle.DEFAULT);
        }
    };

    /**
     * Result of the logins started by autoLogin and by the captcha retry.
     */
    public final LoginObserver bindCallback = new LoginObserver() {
        @Override
        public void onSuccess(int cmd, Map<String, String> extraMap, JSONObject originalResult) {

            hideLoading();

            // Reports an email-type bind with false, opens the user-info screen and closes this
            // one.
            AccountSwitcher.getInstance().notifyBindSuccess(UILessBindEmailActivity.this, LoginType.TYPE_EMAIL_LOGIN, false);
            Intent intent = new Intent(UILessBindEmailActivity.this, UILessUserInfoActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFail(int cmd, Map<String, String> extraMap, JSONObject originalResult) {
            hideLoading();
            // LoginErrorHandler receives captchaListener, which can retry this login after a
            // captcha.
            LoginErrorHandler.handle(UILessBindEmailActivity.this, cmd, extraMap, captchaListener);
        }
    };


    /**
     * Submits the bind request rather than only dismissing a dialog; called from checkCallback.
     * The email check is repeated because the field may have changed since the next button was
     * pressed.
     */
    public void dismissLoadingDialog() {
        String email = emailInput.getText().toString().trim();

        // 校验规则：确保输入的内容包含"@"
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToastResource(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        // No user means no app_uid or app_token for the bind, so nothing is sent.
        if (user == null) {
            return;
        }

        AccountBindHandler accountBindHandler = (AccountBindHandler)
                SDKRuntime.getInstance().getHandler(1);

        Map<String, String> params = new HashMap<String, String>();

        //password
        params.put("pass", codeInput.getText().toString().trim());

        //player_id
        params.put("player_id", emailInput.getText().toString().trim());
        //邮箱.
        params.put("type", String.valueOf(0));

        //当前登录账号的信息
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());

        //是否接收订阅
        int subscribe = newsCheckBox.isChecked() ? 1 : 0;
        params.put("is_subscribe", String.valueOf(subscribe));

        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        accountBindHandler.bind(params, null);
    }


    private void resetToastLock() {
        // Integer division truncates: 59 999 ms shows 59" and keeps the button disabled, while 999
        // ms gives 0 and restores the resend text.
        long timeLock = CaptchaTimer.getInstance().getRemainingMillis() / 1000;
        if (timeLock <= 0) {
            resendButton.setEnabled(true);
            resendButton.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            resendButton.setEnabled(false);
            resendButton.setText(timeLock + "\"");
            // Each tick posts itself again one second later on mainHandler until the remaining
            // time reaches zero.
            final UILessBindEmailActivity accountUpgradeActivity = this;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    accountUpgradeActivity.resetToastLock();
                }
            }, 1000);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button shows only while the email field has text. Next is enabled only when
        // both fields are non-empty: "a@b" with an empty code leaves it disabled.
        clearButton.setVisibility(TextUtils.isEmpty(emailInput.getText().toString()) ? View.GONE : View.VISIBLE);

        nextButton.setEnabled(
                !(TextUtils.isEmpty(emailInput.getText().toString())
                        || TextUtils.isEmpty(codeInput.getText().toString())));
    }
}
