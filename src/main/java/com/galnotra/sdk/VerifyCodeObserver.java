/*
 * Observer for the send-code and verify-code commands. It unpacks success, code, params and an
 * optional JSON result, then calls sendSuccess or sendFail, which are both empty unless
 * overridden.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 旧版验证码结果观察者：发送验证码（cmd 306）与校验验证码（cmd 307，成功时结果带 token），
 * 参数为 success, code, params, result
 */
public class VerifyCodeObserver extends BaseObserver {
    private static final String TAG = "VerifyCodeObserver";

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int cmd, Object[] args) {
        // Only the two EmailCodeHandler2 commands are handled, and any other returns at once.
        if (cmd != EmailCodeHandler2.CMD_SEND_CODE && cmd != EmailCodeHandler2.CMD_VERIFY_CODE) {
            return;
        }
        try {
            boolean success = (Boolean) args[0];
            int code = (Integer) args[1];
            Map<String, String> params = (Map<String, String>) args[2];
            // The result is optional, so a three-element array gives null.
            JSONObject result = args.length > 3 ? (JSONObject) args[3] : null;
            if (success) {
                sendSuccess(cmd, code, params, result);
            } else {
                sendFail(cmd, code, params, result);
            }
        } catch (Exception e) {
            LLog.e(TAG, "onUpdate error", e);
        }
    }

    public void sendSuccess(int cmd, int code, Map<String, String> params, JSONObject result) {
    }

    public void sendFail(int cmd, int code, Map<String, String> params, JSONObject result) {
    }
}
