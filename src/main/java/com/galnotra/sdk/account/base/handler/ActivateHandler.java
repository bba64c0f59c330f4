/*
 * Sends an account-activation request (command 317) that merges the caller's parameters with the
 * configured app id. The server's reply for that command is relayed to registered observers
 * unchanged, and replies for other commands are ignored.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivateHandler extends BaseProtoHandler {

    public void activateAccount(Map<String, String> params) {
        // Copying into a fresh map leaves the caller's map unmodified. "app_id" is put last, so it
        // replaces any value the caller supplied.
        Map reqParams = new HashMap();
        if (params != null)
            reqParams.putAll(params);
        reqParams.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        sendHttpsRequest(317, reqParams);
    }

    @Override
    protected void onReceive(int cmdID, Map<String, String> sentParams, Bundle bundle, boolean isSuccess, int resultCode, JSONObject resultObj) {
        switch (cmdID) {
            case 317:
                notifyObservers(cmdID, isSuccess, resultCode, sentParams, resultObj);
                break;
            default:
        }
    }
}
