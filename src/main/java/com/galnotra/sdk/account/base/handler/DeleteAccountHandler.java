/*
 * Sends an account deletion request with the caller's parameters plus the app id, and forwards
 * only cmd 316 responses to observers.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注销账号（cmd 316），结果交给 DeleteAccountObserver
 */
public class DeleteAccountHandler extends BaseProtoHandler {

    public void deleteAccount(Map<String, String> params) {
        Map<String, String> reqParams = new HashMap<>();
        if (params != null) {
            reqParams.putAll(params);
        }
        // app_id is put after putAll, so it replaces any app_id the caller passed.
        reqParams.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        sendHttpsRequest(316, reqParams);
    }

    @Override
    protected void onReceive(int cmdID, Map<String, String> sentParams, Bundle bundle, boolean isSuccess, int resultCode, JSONObject resultObj) {
        if (cmdID == 316) {
            notifyObservers(cmdID, isSuccess, resultCode, sentParams, resultObj);
        }
    }
}
