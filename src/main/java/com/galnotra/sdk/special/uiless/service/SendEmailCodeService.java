/*
 * Carries out one email request in the background: with ACTION_TYPE 6 it asks the SDK to send a
 * verification code to the address, and with ACTION_TYPE 2 it binds the address to the current
 * user using the entered code. onCreate registers two SDKRuntime observers, and onStartCommand
 * reads and checks the intent extras and hands the request to an SDK handler. The observers then
 * show the outcome through AccountSwitcher and stop the service, whose onDestroy removes them.
 * Errors found before a request is sent are shown at once and also stop the service.
 */
package com.galnotra.sdk.special.uiless.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.AccountBindHandler;
import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.EmailCodeHandler2;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VerifyCodeObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendEmailCodeService extends Service {
    public static final String TAG = "SendEmailCodeService";
    public int actionType = 0;//是否请求验证码  6 请求验证码  2绑定邮箱
    /**
     * code and email hold the extras of the latest start command; verifyEmailCode reads email from
     * this field.
     */
    public String code;
    public String email;
    /**
     * Receives the bind outcome, shows either the error for errCode or the bind success, then
     * stops the service.
     */
    public final BindObserver bindObserver = new BindObserver() {
        @Override
        public void onFail(int errCode, Map<String, String> request, JSONObject response) {
            LLog.i(TAG, "onFail: BindObserver");
            AccountSwitcher.getInstance().showError(SendEmailCodeService.this, errCode);
            finishService();
        }

        @Override
        public void onSuccess(int resultCode, Map<String, String> request, JSONObject response) {
            LLog.i(TAG, "onSuccess: BindObserver");

            AccountSwitcher.getInstance().bindSucceeded(SendEmailCodeService.this);
            finishService();
        }

    };

    public final VerifyCodeObserver verifyCodeObserver = new VerifyCodeObserver() {
        @Override
        public void sendFail(int errCode, int type, Map<String, String> request, JSONObject response) {
            LLog.i(TAG, "sendFail: VerifyCodeObserver " + type);

            // The error shown is chosen by type, not by errCode.
            AccountSwitcher.getInstance().showVerifyError(SendEmailCodeService.this, type);
            finishService();
        }

        @Override
        public void sendSuccess(int errCode, int resultType, Map<String, String> request, JSONObject response) {
            LLog.i(TAG, "onSuccess: VerifyCodeObserver");

            AccountSwitcher.getInstance().showVerifySucceeded(SendEmailCodeService.this);

            finishService();
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound to.
        return null;
    }


    @Override
    public void onCreate() {
        LLog.i(TAG, "call onCreate...");
        // Android calls onCreate before the first onStartCommand, so both observers are in place
        // before any request can be sent.
        SDKRuntime.getInstance().addObserver(verifyCodeObserver);
        SDKRuntime.getInstance().addObserver(bindObserver);
    }


    @Override
    public void onDestroy() {
        LLog.i(TAG, "call onDestroy...");
        SDKRuntime.getInstance().deleteObserver(verifyCodeObserver);
        SDKRuntime.getInstance().deleteObserver(bindObserver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LLog.i(TAG, "call onStartCommand...");

        // A null intent leaves the fields with their previous values.
        if (intent != null) {
            actionType = intent.getIntExtra("ACTION_TYPE", 0);
            email = intent.getStringExtra("email");
            code = intent.getStringExtra("code");
        }

        // A bad address is reported with 10020202 through the verify or bind error display
        // matching the action; other action types only stop the service.
        if (!ParamsUtils.isValidEmailNum(email)) {
            LLog.i(TAG, "onStartCommand: email wrong");
            if (actionType == 6) {
                AccountSwitcher.getInstance().showVerifyError(SendEmailCodeService.this, 10020202);
            } else if (actionType == 2) {
                AccountSwitcher.getInstance().showError(this, 10020202);
            }
            finishService();
            return super.onStartCommand(intent, flags, startId);
        }

        if (actionType == 6) {
            requestEmailCode(email);
        } else if (actionType == 2) {
            // Binding is refused with 10020203 when the current user already has the login type
            // parsed from (1, 0).
            final User currentUser = ((UserManager)SDKRuntime.getInstance().getManager(0)).getCurrentUser();
            if (currentUser != null && currentUser.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
                LLog.i(TAG, "onStartCommand: has bind");
                AccountSwitcher.getInstance().showError(SendEmailCodeService.this, 10020203);
                finishService();
            } else {
                verifyEmailCode(code);
            }
        }


        // The send and bind paths return here while their request is still running; the matching
        // observer stops the service later.
        return super.onStartCommand(intent, flags, startId);
    }

    private void verifyEmailCode(String code) {
        // An empty code is reported with 10020205 before any request is made.
        if (TextUtils.isEmpty(code)) {
            AccountSwitcher.getInstance().showError(SendEmailCodeService.this, 10020205);
            finishService();
            return;
        }

        final User currentUser = ((UserManager)SDKRuntime.getInstance().getManager(0)).getCurrentUser();

        // Without a current user there is no uid or token to send, so the service stops with only
        // a log line.
        if (currentUser == null) {
            LLog.d("user is null");
            finishService();
            return;
        }

        AccountBindHandler bindHandler = (AccountBindHandler) SDKRuntime.getInstance().getHandler(1);

        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", email.trim());
        params.put("type", String.valueOf(0));
        params.put("app_uid", String.valueOf(currentUser.getAppUid()));
        params.put("pass", code.trim());
        params.put("app_token", currentUser.getAppToken());


        // The bind result arrives through bindObserver, not as a return value.
        bindHandler.bind(params, null);

    }

    private void requestEmailCode(String email) {
        if (!TextUtils.isEmpty(email)) {
            email = email.trim();
        }
        EmailCodeHandler2 emailCodeHandler2 = (EmailCodeHandler2) SDKRuntime.getInstance().getHandler(16);
        // The send result arrives through verifyCodeObserver.
        emailCodeHandler2.send(email, 0);
    }


    public void finishService(){

        // stopSelf leads to onDestroy, which removes the observers; any exception is only printed.
        try {
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
