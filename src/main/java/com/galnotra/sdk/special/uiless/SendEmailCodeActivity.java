package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.EmailBindApi;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.VerifyCodeManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.BindCallback;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.ErrorNotifier;
import com.galnotra.sdk.ServiceLocator;
import com.galnotra.sdk.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A headless activity. ACTION_TYPE 6 sends an email verification code, and 2 binds the email using
 * the given code; the outcome is reported through ErrorNotifier.
 */
public class SendEmailCodeActivity extends BaseActivity {

    public static final String TAG = "SendEmailCodeActivity";

    public int actionType = 0;
    public String email;
    public String code;

    public final LoginCallback loginCallback = new LoginCallback() {

        @Override
        public void onFail(int sessionId, Map<String, String> inputArgs, JSONObject data) {
            ErrorNotifier.getInstance().notifyFailure(SendEmailCodeActivity.this, sessionId);
        }

        @Override
        public void onSuccess(int sessionId, Map<String, String> inputArgs, JSONObject data) {
            ErrorNotifier.getInstance().notifySuccess(SendEmailCodeActivity.this);
        }
    };

    public final BindCallback bindCallback = new BindCallback() {
        @Override
        public void onFail(int type, int sessionId, Map<String, String> inputArgs, JSONObject data) {
            ErrorNotifier.getInstance().notifyVerifyCodeFailure(SendEmailCodeActivity.this, sessionId);
        }

        @Override
        public void onSuccess(int type, int sessionId, Map<String, String> inputArgs, JSONObject data) {
            ErrorNotifier.getInstance().notifyVerifyCodeSuccess(SendEmailCodeActivity.this);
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
        if (!ParamsUtils.isValidEmailNum(email)) {
            // An invalid email is reported on the verify-code channel for type 6 and on the
            // general failure channel otherwise, with the same code.
            if (actionType == 6) {
                ErrorNotifier.getInstance().notifyVerifyCodeFailure(this, 10020202);
            } else {
                ErrorNotifier.getInstance().notifyFailure(this, 10020202);
            }
            return;
        }
        if (actionType == 6) {
            sendVerifyCode(email);
        } else if (actionType == 2) {
            User user = ((UserManager) ServiceLocator.getInstance().getManager(0)).getCurrentUser();
            // Binding is refused with 10020203 when the user already has this login type.
            if (user != null && user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
                ErrorNotifier.getInstance().notifyFailure(this, 10020203);
                return;
            }
            submitPassword(code);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLoginCallback(loginCallback);
        unregisterBindCallback(bindCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callbacks are registered in onResume but only removed in onDestroy, so results still
        // arrive while the activity is paused.
        registerLoginCallback(loginCallback);
        registerBindCallback(bindCallback);
    }

    private void submitPassword(String verifyCode) {
        // An empty code is rejected with 10020205 before any user lookup.
        if (TextUtils.isEmpty(verifyCode)) {
            ErrorNotifier.getInstance().notifyFailure(this, 10020205);
            return;
        }
        UserManager userManager = (UserManager) ServiceLocator.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if (user == null) {
            LLog.d("user is null");
            return;
        }
        EmailBindApi api = (EmailBindApi) ServiceLocator.getInstance().getHandler(2);
        Map<String, String> inputArgs = new HashMap<String, String>();
        // The email is sent as player_id and the verify code as pass, together with the current
        // user's uid and token.
        inputArgs.put("player_id", email);
        inputArgs.put("type", String.valueOf(0));
        inputArgs.put("app_uid", String.valueOf(user.getAppUid()));
        inputArgs.put("pass", verifyCode);
        inputArgs.put("app_token", user.getAppToken());
        api.bindEmail(inputArgs, null);
    }

    private void sendVerifyCode(String email) {
        VerifyCodeManager api = (VerifyCodeManager) ServiceLocator.getInstance().getHandler(21);
        api.sendEmailCode(email, 0);
    }

}
