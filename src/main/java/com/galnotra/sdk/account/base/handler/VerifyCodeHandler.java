/*
 * Requests a verification code (cmd 614) either for an account the caller gives or for the phone
 * or email bound to an app uid. Both paths start from baseParams, which holds the configured app
 * id, the type string and the scene. Only responses to cmd 614 are forwarded to observers.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送验证码（cmd 614），结果交给 VerifyCodeObserver
 */
public class VerifyCodeHandler extends BaseProtoHandler {

    /**
     * 向账号（手机号或邮箱）发送验证码
     */
    public void sendCode(String account, SendCodeType type, SendCodeScene scene) {
        Map<String, String> reqParams = baseParams(type, scene);
        // A null account is sent as an empty string.
        reqParams.put("account", account == null ? "" : account.trim());
        sendHttpsRequest(614, reqParams);
    }

    /**
     * 向用户已绑定的手机号或邮箱发送验证码
     */
    public void sendCode(String appId, String appUid, SendCodeType type, SendCodeScene scene) {
        Map<String, String> reqParams = baseParams(type, scene);
        // Replaces the configured app_id from baseParams with the caller's value.
        reqParams.put("app_id", appId);
        reqParams.put("app_uid", appUid);
        sendHttpsRequest(614, reqParams);
    }

    private Map<String, String> baseParams(SendCodeType type, SendCodeScene scene) {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        // Any type other than EMAIL, including null, is sent as phone.
        reqParams.put("type", type == SendCodeType.EMAIL ? "email" : "phone");
        reqParams.put("scene", scene.getScene());
        return reqParams;
    }

    @Override
    protected void onReceive(int cmdID, Map<String, String> sentParams, Bundle bundle, boolean isSuccess, int resultCode, JSONObject resultObj) {
        if (cmdID == 614) {
            notifyObservers(cmdID, isSuccess, resultCode, sentParams, resultObj);
        }
    }
}
