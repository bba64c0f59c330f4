/*
 * Handles request type 322 for the mobile score. When asked to, it sends an HTTPS request;
 * otherwise it reports the given cached JSON to observers as a success, with no network call.
 * Responses of type 322 are forwarded to observers, and any other type is dropped.
 */
package com.galnotra.sdk.gamekit.mobilescore;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.Map;

import org.json.JSONObject;

public class MobileScoreHandler extends BaseProtoHandler {
    private final static String TAG = "MobileScoreHandler";

    public void sendMobileScoreRequest(Map<String,String> params,Bundle extras,boolean isNeedRequest, JSONObject jsonObject){
        if (isNeedRequest) {
            //需要重新请求
            sendHttpsRequest(322, params, extras);
        } else {
            //不需要重新请求
            notifyObservers(322, true, null, 0, jsonObject);
        }
    }

    @Override
    protected void onReceive(int typeName, Map<String, String> params, Bundle extras, boolean success, int code, JSONObject result) {
        switch (typeName) {
            case 322:
                notifyObservers(typeName, success, params, code, result);
                break;
            default:
                break;
        }
    }
}
