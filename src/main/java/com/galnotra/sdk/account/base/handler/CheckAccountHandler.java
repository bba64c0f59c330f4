/*
 * Sends an account-registration check for a trimmed email or phone, with app id and type, and
 * passes only responses to cmd 305 on to its observers.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查账号是否已注册（cmd 305），结果交给 CheckAccountObserver
 */
public class CheckAccountHandler extends BaseProtoHandler {

    /**
     * @param account 邮箱或手机号
     * @param type    账号类型：0 邮箱，1 手机号
     */
    public void checkAccount(String account, int type) {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        // A null account is sent as an empty string instead of failing.
        reqParams.put("account", account == null ? "" : account.trim());
        reqParams.put("type", String.valueOf(type));
        sendHttpsRequest(305, reqParams);
    }

    @Override
    protected void onReceive(int cmdID, Map<String, String> sentParams, Bundle bundle, boolean isSuccess, int resultCode, JSONObject resultObj) {
        // Responses for any other cmd are ignored here.
        if (cmdID == 305) {
            notifyObservers(cmdID, isSuccess, resultCode, sentParams, resultObj);
        }
    }
}
