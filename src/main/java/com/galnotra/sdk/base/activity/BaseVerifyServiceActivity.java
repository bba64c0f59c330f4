/*
 * Subclasses must call super.onCreate before reading the protected fields, because it fills them
 * from the launch extras. Results leave through sendVerifyServiceBroadcast. Its action and type
 * depend on mOutside, and its flag extra repeats the flag from the launch Intent. The in-progress
 * flag lives in the shared LilithSDK instance, so a page that closes without
 * finishAndModifyWorkState leaves it as last set.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

/**
 * 验证服务（点选验证码）页面的基类：读取启动参数，维护“验证进行中”状态，广播验证结果。
 * 有 notifyUrl 时由 SDK 向服务端校验票据（canHandlerServer）。
 * 游戏内发起的结果以内部广播 type 31 通知观察者，外部发起（outside）的以 type 1005 发往外部 action。
 */
public abstract class BaseVerifyServiceActivity extends BaseActivity {
    private static final String TAG = "BaseVerifyService";

    protected String mServiceType;
    protected String mExt;
    protected String mNotifyUrl;
    protected String mFlag;
    protected boolean mOutside;
    protected boolean canHandlerServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no Intent, every field stays null and mOutside stays false, so the result goes out
        // on the in-game action with type 31 and an empty flag.
        if (intent != null) {
            mServiceType = intent.getStringExtra("serviceType");
            mExt = intent.getStringExtra("context");
            mNotifyUrl = intent.getStringExtra("notifyUrl");
            mFlag = intent.getStringExtra("flag");
            mOutside = intent.getBooleanExtra("outside", false);
        }
        // Computed only here: a notifyUrl of null or "" gives false. A subclass that changes
        // mNotifyUrl later must recompute this.
        canHandlerServer = !TextUtils.isEmpty(mNotifyUrl);
    }

    /**
     * 记录验证是否进行中；进行中时新的外部验证请求会被直接拒绝
     */
    protected void sendVerifyServiceWorkState(boolean working) {
        LilithSDK.getInstance().setCaptchaState(working);
    }

    protected void finishAndModifyWorkState(Activity activity, boolean working) {
        // The shared state changes first, so it is updated even when the page is null or already
        // finishing and finish() is skipped.
        sendVerifyServiceWorkState(working);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 广播验证结果
     *
     * @param token        校验通过时服务端返回的 token
     * @param notifyResult 服务端的通知结果
     * @param code         错误码，成功时为 -1
     */
    protected void sendVerifyServiceBroadcast(Activity activity, boolean success, String token, String notifyResult, int code) {
        Context context = activity != null ? activity.getApplicationContext() : null;
        // Without an activity there is no context, so the result is dropped and nothing is logged.
        if (context == null) {
            return;
        }
        Intent intent;
        if (mOutside) {
            intent = new Intent(Constants.BroadcastConstants.getRequiredOutsideAction(context));
            intent.putExtra("type", 1005);
        } else {
            intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.putExtra("type", 31);
        }
        intent.setPackage(context.getPackageName());
        intent.putExtra("success", success);
        // Null strings go out as "", so receivers never read null for these extras.
        intent.putExtra("token", token == null ? "" : token);
        intent.putExtra("notify_result", notifyResult == null ? "" : notifyResult);
        intent.putExtra("error_code", code);
        intent.putExtra("flag", mFlag == null ? "" : mFlag);
        LLog.d(TAG, "sendVerifyServiceBroadcast success = " + success + ", code = " + code + ", outside = " + mOutside);
        context.sendBroadcast(intent);
    }
}
