/*
 * Turns command 302 notifications into calls to the success and failure hooks, which subclasses
 * override. It reads the array positions that CaptchaVerifyCodeHandler fills.
 */
package com.galnotra.sdk.captcha;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class CaptchaVerifyCodeObserver extends BaseObserver {
    @Override
    public void onUpdate(int cmd, Object[] data) {
        switch (cmd) {
            case 302:
                try {
                    if ((boolean) data[0]) {
                        onSuccess(cmd, (Map<String, String>) data[2], (JSONObject) data[3]);
                    } else {
                        // The failure hook gets null params even though the handler sent them. Any
                        // cast or index exception is caught and printed, so neither hook runs.
                        onFailed(cmd, null, (int) data[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    protected void onSuccess(int cmd, Map<String, String> params, JSONObject data) {
    }

    protected void onFailed(int cmd, Map<String, String> params, int error) {
    }
}
