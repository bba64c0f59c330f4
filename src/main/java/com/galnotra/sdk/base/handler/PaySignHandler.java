/*
 * Builds a payment-signing request from several parameter sources, sends it as command 40, and
 * reports the outcome to observers. sendPaySignRequest merges the maps and adds user and device
 * fields. It then fetches an advertising id on the short-task executor, and only after that posts
 * the JSON request, whose response comes back through onReceive. onReceive notifies observers only
 * for command 40, using one argument layout for success and another for failure.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * http通道获取pay_sign
 *
 */
@Deprecated
public class PaySignHandler extends BaseProtoHandler {


    public PaySignHandler() {
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data) {
        boolean isNotify = false;
        switch (cmd) {
            case 40:
                isNotify = true;
                break;
            default:
                break;
        }
      if (isNotify) {
            if (success) {
                // The success and failure notifications have different shapes: failure inserts
                // errCode before data. Observers must therefore check the boolean before reading
                // the remaining arguments.
                this.notifyObservers(cmd, true, params, extra, data);
            } else {
                this.notifyObservers(cmd, false, params, extra, errCode, data);
            }
        }
    }

    public void sendPaySignRequest(final Map<String, String> params, final Bundle extra) {

        // Each later putAll overwrites earlier keys. Caller params override common params, which
        // override preset pay data, and the user fields added below override all three.
        final Map<String, String> payInfo = new HashMap();
        Map<String, String> payParaMap = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.PAY);
        payInfo.putAll(payParaMap);

        Map<String, String> commonParams = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(null);
        if (commonParams != null) {
            payInfo.putAll(commonParams);
        }

        if (params != null) {
            payInfo.putAll(params);
        }

        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            payInfo.put("app_uid", currentUser.getAppUid() + "");
            payInfo.put("app_token", currentUser.getAppToken());
            payInfo.put("plat_type", "1");
            payInfo.put("quantity", "1");
            payInfo.put("exponent", "2");
            String android_id = DeviceUtils.getAndroidId(SDKRuntime.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(android_id)) {
                payInfo.put("device_id2", android_id);
            }

            // The advertising id is read on a background executor, and the request is sent from
            // that task only after the id has been added. device_id1 is therefore included
            // whenever a non-empty id was returned.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String deviceId = DeviceUtils.getGoogleAdId(SDKRuntime.getInstance().getApplicationContext());

                    if (!TextUtils.isEmpty(deviceId)) {
                        payInfo.put("device_id1", deviceId);
                    }

                    PaySignHandler.this.sendHttpsJsonRequest(40, HttpsConstants.CMD_FILE_MAP.get(40), payInfo, extra);
                }
            });
        } else {
            // Without a current user no request is made. onReceive is called directly with -3, so
            // observers get a failure notification on the caller's thread, outside handleReceive's
            // lock.
            this.onReceive(40, params, extra, false, -3, null);
        }

    }

}
