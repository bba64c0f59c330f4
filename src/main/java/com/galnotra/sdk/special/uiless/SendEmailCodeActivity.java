/*
 * Reads the action, email and code from the launching intent, checks the email, and starts one
 * request. The outcome is left to two observers. The observers are registered with SDKRuntime in
 * onResume and removed in onDestroy. The BindObserver reports bind results and the
 * VerifyCodeObserver reports send results, each through AccountSwitcher.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.AccountBindHandler;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.EmailCodeHandler2;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.VerifyCodeObserver;
import com.galnotra.sdk.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A headless activity. ACTION_TYPE 6 sends an email verification code, and 2 binds the email using
 * the given code; the outcome is reported through AccountSwitcher.
 */
public class SendEmailCodeActivity extends BaseActivity {

    public static final String TAG = "SendEmailCodeActivity";

    /**
     * Stays 0 when the extra is absent. 0 matches neither action, so onCreate does nothing after
     * the email check.
     */
    public int actionType = 0;
    public String email;
    public String code;

    /**
     * Handles bind outcomes: failure shows the error for its session id, and success reports the
     * bind as done to AccountSwitcher.
     */
    public final BindObserver loginCallback = new BindObserver() {

        @Override
        public void onFail(int sessionId, Map<String, String> inputArgs, JSONObject data) {
            AccountSwitcher.getInstance().showError(SendEmailCodeActivity.this, sessionId);
        }

        @Override
        public void onSuccess(int sessionId, Map<String, String> inputArgs, JSONObject data) {
            AccountSwitcher.getInstance().bindSucceeded(SendEmailCodeActivity.this);
        }
    };

    /**
     * Handles verification-code send outcomes. The type argument is ignored, and the result goes
     * to the verify-specific AccountSwitcher calls.
     */
    public final VerifyCodeObserver bindCallback = new VerifyCodeObserver() {
        @Override
        public void sendFail(int type, int sessionId, Map<String, String> inputArgs, JSONObject data) {
            AccountSwitcher.getInstance().showVerifyError(SendEmailCodeActivity.this, sessionId);
        }

        @Override
        public void sendSuccess(int type, int sessionId, Map<String, String> inputArgs, JSONObject data) {
            AccountSwitcher.getInstance().showVerifySucceeded(SendEmailCodeActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            email = intent.getStringExtra("email");
            code = intent.getStringExtra("code");
        }
        // An invalid email is reported with the same code in both cases: through the verify path
        // for action 6 and through the general error path otherwise. No request is made.
        if (!ParamsUtils.isValidEmailNum(email)) {
            if (actionType == 6) {
                AccountSwitcher.getInstance().showVerifyError(this, 10020202);
            } else {
                AccountSwitcher.getInstance().showError(this, 10020202);
            }
            return;
        }
        if (actionType == 6) {
            sendVerifyCode(email);
        } else if (actionType == 2) {
            // Binding is refused when the current user's info already contains the login type
            // parsed from (1, 0).
            User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getCurrentUser();
            if (user != null && user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
                AccountSwitcher.getInstance().showError(this, 10020203);
                return;
            }
            submitPassword(code);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both observers are removed here, so SDKRuntime stops calling into this activity once it
        // is destroyed.
        SDKRuntime.getInstance().deleteObserver(loginCallback);
        SDKRuntime.getInstance().deleteObserver(bindCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKRuntime.getInstance().addObserver(loginCallback);
        SDKRuntime.getInstance().addObserver(bindCallback);
    }

    /**
     * Sends a bind request with the email as player_id and the verification code as pass, plus the
     * current user's uid and token. An empty code shows an error. A missing user is only logged,
     * with no message to AccountSwitcher.
     */
    private void submitPassword(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            AccountSwitcher.getInstance().showError(this, 10020205);
            return;
        }
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if (user == null) {
            LLog.d("user is null");
            return;
        }
        AccountBindHandler api = (AccountBindHandler) SDKRuntime.getInstance().getHandler(1);
        Map<String, String> inputArgs = new HashMap<String, String>();
        inputArgs.put("player_id", email);
        inputArgs.put("type", String.valueOf(0));
        inputArgs.put("app_uid", String.valueOf(user.getAppUid()));
        inputArgs.put("pass", verifyCode);
        inputArgs.put("app_token", user.getAppToken());
        // No per-call callback is given; the outcome is left to the observers registered in
        // onResume.
        api.bind(inputArgs, null);
    }

    private void sendVerifyCode(String email) {
        // Nothing is read back here; the result is expected to arrive through the registered
        // VerifyCodeObserver.
        EmailCodeHandler2 api = (EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16);
        api.send(email, 0);
    }

}
