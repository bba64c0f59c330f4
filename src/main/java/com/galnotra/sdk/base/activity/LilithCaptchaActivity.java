/*
 * Transparent activity that shows a Tencent captcha, then checks its ticket through
 * VerifyCaptchaHandler and broadcasts the outcome inside its own package. onCreate registers the
 * observer first and then starts the captcha. A captcha success with a non-empty ticket, randstr
 * and configured captcha URL goes on to verifyCaptcha, whose result arrives at the observer. Each
 * other outcome broadcasts a failure. onDestroy removes the observer.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.manager.TencentCaptchaManager;
import com.galnotra.sdk.captcha.VerifyCaptchaHandler;
import com.galnotra.sdk.captcha.VerifyCaptchaObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

@NotifyLifeCycle
public class LilithCaptchaActivity extends BaseActivity {

    private static final String TAG = "LilithCaptchaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        try {
            // The observer is registered before the captcha starts, so it is in place by the time
            // verifyCaptcha can report.
            addObserver(observer, 0);
            TencentCaptchaManager.getInstance().captcha(this, "qq", "", "", "",
                    false, tCaptchaManagerListener);
        } catch (Exception exception) {
            LLog.re(TAG, "show captcha failed " + exception);
            exception.printStackTrace();
            finish();
        }
    }


    private final VerifyCaptchaObserver observer = new VerifyCaptchaObserver() {
        @Override
        public void onSuccess(String s) {
            sendCaptchaResult(true, 0, s);
            finish();
        }

        @Override
        public void onFail(int i) {
            sendCaptchaResult(false, i, "");
            finish();
        }
    };

    private final TencentCaptchaManager.TCaptchaManagerListener tCaptchaManagerListener = new TencentCaptchaManager.TCaptchaManagerListener() {
        @Override
        public void onSucc(String appId, String ticket, String randstr) {
            Log.d(TAG, "onSucc: TCaptchaManagerListener");
            String captchaUrl = SDKConfig.INSTANCE.getConfigParams().getCaptchaUrl();
            // All three values must be non-empty; otherwise a failure with code 10990104 is sent
            // and verification is never attempted.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr) && !TextUtils.isEmpty(captchaUrl)) {
                VerifyCaptchaHandler handler = HandlerFactory.get(VerifyCaptchaHandler.class);
                // The verification result comes back through the observer, which broadcasts it and
                // finishes.
                handler.verifyCaptcha(ticket, randstr);
            } else {
                sendCaptchaResult(false, 10990104, "");
                LLog.re(TAG, "captcha return error, ticket = " + ticket + ", randStr = " + randstr + ", host = " + captchaUrl);
                finish();
            }
        }

        @Override
        public void onFail(String url, int code) {
            // The captcha's own error code is passed through unchanged in the broadcast.
            LLog.re(TAG, "captcha failed, errorCode = " + code);
            sendCaptchaResult(false, code, "");
            finish();
        }
    };

    private void sendCaptchaResult(boolean success, int errorCode, String captchaId){
        // setPackage limits delivery to receivers in this app. The extras are a fixed type of 49,
        // the success flag, the error code and the captcha id, which is empty on failure.
        Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("type", 49);
        broadcast.putExtra("success", success);
        broadcast.putExtra("", errorCode);
        broadcast.putExtra("captcha_id", captchaId);
        sendBroadcast(broadcast);
        // Finishes the activity itself, so every result path closes the screen once the broadcast
        // is sent.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer that onCreate registered.
        deleteObserver(observer);
    }
}
