/*
 * Protocol handler that builds the form for cmd 306 and cmd 307 and sends it through
 * BaseProtoHandler. It passes only those two commands' responses on to its observers. Both
 * requests carry app_id, the trimmed account and the type, and verification adds the trimmed code.
 * notifyObservers gets the params that onReceive receives, so an observer can see which account a
 * result belongs to.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 旧版验证码请求（SDKRuntime 的 handler 16）：发送验证码（cmd 306）与校验验证码（cmd 307），
 * 结果由 {@link VerifyCodeObserver} 接收。各界面用不同的方法名发送验证码。
 */
public class EmailCodeHandler2 extends BaseProtoHandler {

    public static final int CMD_SEND_CODE = 306;
    public static final int CMD_VERIFY_CODE = 307;

    /**
     * @param type 账号类型：0 邮箱，1 手机号
     */
    public void sendCode(String account, int type) {
        sendHttpsRequest(CMD_SEND_CODE, accountParams(account, type));
    }

    public void sendEmailCode(String account, int type) {
        sendCode(account, type);
    }

    public void send(String account, int type) {
        sendCode(account, type);
    }

    public void a(String account, int type) {
        sendCode(account, type);
    }

    /**
     * 校验成功时结果带 "token"，用于之后的登录、绑定或改密
     */
    public void verifyCode(String account, int type, String code) {
        Map<String, String> params = accountParams(account, type);
        // Null becomes empty and surrounding spaces are trimmed, so " 1234 " is sent as "1234".
        params.put("code", code == null ? "" : code.trim());
        sendHttpsRequest(CMD_VERIFY_CODE, params);
    }

    private Map<String, String> accountParams(String account, int type) {
        Map<String, String> params = new HashMap<>();
        // Read from SDKConfig on every request.
        params.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        params.put("account", account == null ? "" : account.trim());
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data) {
        // Responses to any other command are ignored, so observers see only these two.
        if (cmd == CMD_SEND_CODE || cmd == CMD_VERIFY_CODE) {
            notifyObservers(cmd, success, errCode, params, data);
        }
    }
}
