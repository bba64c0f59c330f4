/*
 * Shows a Tencent captcha dialog when the inherited service type is "qq" and reports the outcome.
 * Without the server path, the result goes back to the caller through setResult with code 10001
 * and extras such as ticket, randstr, error_code and verify_state. With canHandlerServer set, a
 * solved ticket is sent to CaptchaVerifyCodeHandler, and mObserver turns the reply into
 * sendVerifyServiceBroadcast. Each path ends in finishAndModifyWorkState(..., false). The key and
 * joystick trackers are handed to FocusNavHelper for dialog navigation and cleared in onDestroy.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.ui.DirectionalInputTracker;
import com.galnotra.sdk.base.ui.FocusNavHelper;
import com.galnotra.sdk.base.ui.KeyPressTracker;
import com.galnotra.sdk.captcha.CaptchaVerifyCodeHandler;
import com.galnotra.sdk.captcha.CaptchaVerifyCodeObserver;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.captchasdk.CaptchaDialog;
import com.tencent.captchasdk.CaptchaVerifyListener;
import com.tencent.captchasdk.param.TencentCaptchaParams;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyServiceActivity extends BaseVerifyServiceActivity {

    private final KeyPressTracker captchaKeyPresses = new KeyPressTracker();
    private final DirectionalInputTracker captchaDirectionalInputs = new DirectionalInputTracker();
    private CaptchaDialog tCaptchaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The work state is raised before the base class onCreate runs.
        sendVerifyServiceWorkState(true);
        super.onCreate(savedInstanceState);
        if ("qq".equals(mServiceType)) {
            tencentCaptcha();
        } else {
            // Any service type other than "qq" closes the activity at once without setting a
            // result.
            finishAndModifyWorkState(this, false);
        }
    }

    private void tencentCaptcha() {
        String tCaptchaId = SDKConfig.INSTANCE.getConfigParams().getCaptchaAppId();
        // Without a captcha app id no dialog can be built, so the activity closes and the missing
        // id is reported.
        if (TextUtils.isEmpty(tCaptchaId)) {
            finishAndModifyWorkState(this, false);
            LLog.reportTraceLog("page_captcha", "captcha", "tCaptchaId=null");
            return;
        }

        JSONObject extraJson = new JSONObject();
        Locale locale = SDKConfig.INSTANCE.getLocale();
        // Stays empty when the locale is null or encoding fails. For language "en" it becomes the
        // URL-encoded form of {"userLanguage":"en"}, which is %7B%22userLanguage%22%3A%22en%22%7D.
        String captchaParams = "";
        if (locale != null) {
            try {
                String language = locale.getLanguage();
                // Locale.getLanguage returns an empty string rather than null when no language is
                // set, so this only normalises the value.
                if (TextUtils.isEmpty(language)) {
                    language = "";
                }
                extraJson.put("userLanguage", language);
                captchaParams = URLEncoder.encode(extraJson.toString(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final CaptchaDialog dialog = new CaptchaDialog(this, new TencentCaptchaParams(tCaptchaId, captchaParams),tCaptchaVerifyListener);
        tCaptchaDialog = dialog;
        // Neither back nor outside taps can dismiss the dialog, so only the verify listener
        // decides when the activity ends.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Key events go to FocusNavHelper with this dialog's own tracker, and its return value
        // decides whether the dialog consumes the key.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> FocusNavHelper.handleDialogKey(dialog, captchaKeyPresses, keyCode, event, false));
        // The listener is an instance field set up during construction, so it is already non-null
        // when onCreate runs.
        if (tCaptchaDialog != null && tCaptchaVerifyListener != null) {
            tCaptchaDialog.show();
            if (tCaptchaDialog.getWindow() != null) {
                // Joystick motion on the dialog's decor view is routed through the directional
                // tracker after the dialog is shown.
                tCaptchaDialog.getWindow().getDecorView().setOnGenericMotionListener((view, event) ->
                        FocusNavHelper.handleJoystickMotion(event, view, captchaDirectionalInputs));
            }
        }
        // Logged even in the unlikely case that show was skipped.
        LLog.reportTraceDebugLog("VerifyServiceActivity", "show captcha success");
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed so its window does not outlive the activity, and
        // both trackers are reset.
        if (tCaptchaDialog != null && tCaptchaDialog.isShowing()) {
            tCaptchaDialog.dismiss();
        }
        tCaptchaDialog = null;
        captchaKeyPresses.clear();
        captchaDirectionalInputs.clear();
        super.onDestroy();
    }

    private final CaptchaVerifyListener tCaptchaVerifyListener = new CaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            // A missing "ret" defaults to -1 and so falls into the final else branch, and a
            // missing "errorCode" reads as 0.
            int ret = jsonObject.optInt("ret", -1);
            int errCode = jsonObject.optInt("errorCode");

            if (ret == 0) {
                String ticket = jsonObject.optString("ticket", "");
                String randstr = jsonObject.optString("randstr", "");
                LLog.reportTraceLog("click_captcha_complete", "captcha", "json_object=" + jsonObject);
                tCaptchaDialog = null;
                // Without server handling, the ticket and randstr go straight back to the caller.
                // Otherwise the observer is registered before the request so the reply reaches it,
                // and finishing waits for that reply.
                if (!canHandlerServer) {
                    Intent intent = new Intent();
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("randstr", randstr);
                    intent.putExtra("error_code", errCode);
                    intent.putExtra("server_type", "qq");
                    intent.putExtra("verify_state", true);
                    setResult(10001, intent);
                    finishAndModifyWorkState(VerifyServiceActivity.this, false);
                } else {
                    addObserver(mObserver);
                    HandlerFactory.get(CaptchaVerifyCodeHandler.class).
                            sendVerifyCodeService(mServiceType, ticket, randstr, mExt, mNotifyUrl);
                }
            } else if (ret == -1001) {
                tCaptchaDialog = null;
                if (canHandlerServer) {
                    sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, ret);
                } else {
                    if (errCode == 10990106) {
                        cancelCallResult(10990106);
                    } else {
                        cancelCallResult(10990103);
                    }
                }
                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object=" + jsonObject.toString());
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            } else if (ret == 2) {
                tCaptchaDialog = null;
                if (canHandlerServer) {
                    sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, ret);
                }
                Intent intent = new Intent();
                intent.putExtra("ticket", "");
                intent.putExtra("randstr", "");
                intent.putExtra("error_code", 10990101);
                intent.putExtra("server_type", "qq");
                intent.putExtra("verify_state", false);
                setResult(10001, intent);
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            } else {
                tCaptchaDialog = null;
                if (canHandlerServer) {
                    sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, ret);
                } else {
                    cancelCallResult(10990100);
                }
                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object=" + jsonObject.toString());
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            }
        }
    };

    /**
     * Builds a failure result that carries no ticket or randstr extras.
     */
    private void cancelCallResult(int code) {
        Intent intent = new Intent();
        intent.putExtra("server_type", "qq");
        intent.putExtra("error_code", code);
        intent.putExtra("verify_state", false);
        setResult(10001, intent);
    }

    private CaptchaVerifyCodeObserver mObserver = new CaptchaVerifyCodeObserver() {
        @Override
        protected void onSuccess(int requestId, Map<String, String> headers, JSONObject responseObj) {
            // getString throws when a key is missing. If "token" is absent, the notify_result read
            // is skipped too, and both stay empty.
            String verify_token = "";
            String verify_notify_result = "";
            try {
                verify_token = responseObj.getString("token");
                verify_notify_result = responseObj.getString("notify_result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The observer is removed on success and on failure alike, before the broadcast and
            // finish.
            deleteObserver(mObserver);
            sendVerifyServiceBroadcast(VerifyServiceActivity.this, true, verify_token, verify_notify_result, -1);
            finishAndModifyWorkState(VerifyServiceActivity.this, false);
        }

        @Override
        protected void onFailed(int requestId, Map<String, String> headers, int errorCode) {
            deleteObserver(mObserver);
            // The server's error code is forwarded, whereas the success broadcast passes -1.
            sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, errorCode);
            finishAndModifyWorkState(VerifyServiceActivity.this, false);
            LLog.reportTraceLog("click_captcha_cancel", "captcha", "");
        }
    };
}
