/*
 * Handles broadcasts whose action matches the app's required outside action, dispatching on the
 * integer "type" extra. Type 1000 starts account binding on the SDK's current activity. Type 1004
 * starts a captcha check using the service type, context, notify URL and flag from the intent.
 * When the SDK's captcha state is already true, it sends back a failure broadcast of type 1005
 * with the same flag instead. Other types are ignored.
 */
package com.galnotra.sdk.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.manager.TencentCaptchaManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.SoftReference;

/**
 * 接收某些外部传来的消息
 * <li>绑定账号</li>
 * <li>点选验证服务</li>
 */

public class OutSideBroadCaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = Constants.BroadcastConstants.getRequiredOutsideAction(context);

        // Intents with any other action, or when no action is configured, are ignored.
        if (action == null || !action.equals(intent.getAction())) {
            return;
        }

        // A missing type becomes -1, which matches no case.
        int type = intent.getIntExtra("type", -1);

        LLog.d("OutSideBroadCaseReceiver", "onReceive type = " + type);

        SoftReference<Activity> currentActivity = LilithSDK.getInstance().getActivityReference();

        switch (type){
            // 绑定账号
            case 1000:{
                // The reference itself is checked, but its referent is passed on as get() returns
                // it, which can be null once the soft reference is cleared.
                if(currentActivity != null) {
                    LilithSDK.getInstance().startBindAccount(currentActivity.get());
                }
            }break;

            // 点选验证服务
            case 1004:{
                // Only the service type extra is required; the other extras read below may be
                // null.
                if (currentActivity == null ||
                        !intent.hasExtra("verify_service_type")) {
                    return ;
                }

                String serviceType = intent.getStringExtra("verify_service_type");
                String notify = intent.getStringExtra("notify_url");
                String mContext = intent.getStringExtra("context");
                String flag = intent.getStringExtra("flag");

                // A true captcha state gets an immediate failure reply rather than a second
                // captcha.
                if (LilithSDK.getInstance().getCaptchaState()) {
                    sendVerifyServiceBroadcastToOutSide(context, flag);
                } else {
                    TencentCaptchaManager.getInstance().captcha(currentActivity.get(),
                            serviceType, mContext, notify, flag, true, null);
                }

            }break;
        }
    }



    /**
     * 验证已在进行中时，向外部广播验证失败的结果
     * @param context
     * @param flag
     */
    private void sendVerifyServiceBroadcastToOutSide(Context context,
                                                     String flag) {
        // The reply uses the same outside action, limited to this package, with error code 100, an
        // empty token and empty notify_result; the flag is echoed so the sender can match the
        // reply to its request.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredOutsideAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 1005);
        intent.putExtra("success", false);
        intent.putExtra("token", "");
        intent.putExtra("notify_result", "");
        intent.putExtra("error_code", 100);
        intent.putExtra("flag", flag);
        context.sendBroadcast(intent);
    }
}
