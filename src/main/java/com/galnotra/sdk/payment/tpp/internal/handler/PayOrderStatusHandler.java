/*
 * Reports a payment order's status to the server as HTTPS command 608 and forwards the reply to
 * observers such as PayOrderStatusObserver. The request map starts from PAY preset data and takes
 * the caller's params on top. serials is set last, so the serials argument replaces any serials
 * entry in params. Replies are forwarded by the overload that also carries localParams, and the
 * shorter overload does nothing.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayOrderStatusHandler extends BaseProtoHandler {

    private static final String TAG = "PayOrderStatusHandler";

    public void sendPayOrderStatus(String serials, HashMap<String, String> params) {

        LLHLogPresetDataType accountLogType = LLHLogPresetDataType.PAY;
        Map<String, String> presetData = PresetDataManager.INSTANCE.getPresetData(accountLogType);
        HashMap<String, String> commonParams = new HashMap<>(presetData);

        if (params != null) {
            commonParams.putAll(params);
        }
        commonParams.put("serials", serials);
        sendHttpsRequest(608, commonParams, null);

    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params,
                             Bundle bundle, boolean success, int errorCode, JSONObject resp) {

    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle bundle, boolean success, int errorCode,
                             JSONObject resp, JSONObject localParams) {
        // Other command numbers are ignored, so this handler only notifies observers about its own
        // request.
        if (cmd == 608) {
            if (success) {
                notifyObservers(cmd, true, params, bundle, resp, localParams);
            } else {
                notifyObservers(cmd, false, params, bundle, errorCode, resp, localParams);
            }
        } else {
            return;
        }
    }

}
