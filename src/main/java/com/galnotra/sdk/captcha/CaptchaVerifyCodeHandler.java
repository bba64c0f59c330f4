/*
 * Checks a captcha ticket and random string by sending them to the server as command 302, then
 * reports the outcome to observers. The caller invokes sendVerifyCodeService, and the base
 * handler's request path delivers the response back through onReceive. Observers get an array of
 * success flag, error code, request params and, on success, the response JSON.
 */
package com.galnotra.sdk.captcha;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送 https 请求校验验证码
 */

public class CaptchaVerifyCodeHandler extends BaseProtoHandler {

    public void sendVerifyCodeService(String captcha_type, String captcha_ticket, String captcha_randstr,
                                      String ext, String notify_url) {

        // Both ticket and random string are required. If either is null or empty, no request is
        // sent and onReceive is called directly, so observers still get a failure, with code
        // 10021002.
        if (TextUtils.isEmpty(captcha_ticket) || TextUtils.isEmpty(captcha_randstr)) {
            onReceive(302,
                    null,
                    null,
                    false,
                    10021002,
                    null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        putInfoToMap(params, "captcha_type", captcha_type);
        putInfoToMap(params, "captcha_ticket", captcha_ticket);
        putInfoToMap(params, "captcha_randstr", captcha_randstr);
        putInfoToMap(params, "ext", ext);
        putInfoToMap(params, "notify_url", notify_url);

        sendHttpsRequest(302, params);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle extras, boolean success, int errCode, JSONObject data) {
        // Only command 302 is handled here. Any other command is ignored, so observers are
        // notified for nothing else.
        switch (cmd) {
            case 302: {
                if (success) {
                    notifyObservers(302, true, 0, params, data);
                } else {
                    notifyObservers(302, false, errCode, params);
                }
                break;
            }
            default:
                break;
        }
    }

}
