/*
 * Filters BaseObserver notifications down to commands 1 and 8. It unpacks the positional args into
 * a success flag, a code, a params map and an optional result JSON, then fans each result out to
 * two hooks in a fixed order. All hooks are empty here, so a subclass reacts only to what it
 * overrides.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 旧版登录结果观察者：登录（cmd 1）与自动登录（cmd 8），参数为 success, code, params, result。
 * 每个结果同时送到 onSuccess/onFail 与 onResLoginSuccess/onResLoginFail，子类覆盖其中一组。
 */
public class LoginObserver extends BaseObserver implements LoginResult {
    private static final String TAG = "LoginObserver";

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int cmd, Object[] args) {
        if (cmd != 1 && cmd != 8) {
            return;
        }
        try {
            // args needs at least three entries of these types. A wrong type, a null flag or code,
            // or a shorter array throws and is caught below, and then no hook runs for that
            // update.
            boolean success = (Boolean) args[0];
            int code = (Integer) args[1];
            Map<String, String> params = (Map<String, String>) args[2];
            // The result is optional: with exactly three args it is null.
            JSONObject result = args.length > 3 ? (JSONObject) args[3] : null;
            if (success) {
                // onSuccess runs before onResLoginSuccess. An exception in the first skips the
                // second and is logged by the catch.
                onSuccess(code, params, result);
                onResLoginSuccess(code, params, result);
            } else {
                onFail(code, params, result);
                onResLoginFail(code, params, result);
            }
        } catch (Exception e) {
            LLog.e(TAG, "onUpdate error", e);
        }
    }

    /**
     * @param code 登录方式的 type 值
     */
    public void onSuccess(int code, Map<String, String> params, JSONObject result) {
    }

    /**
     * @param code 错误码
     */
    public void onFail(int code, Map<String, String> params, JSONObject result) {
    }

    public void onResLoginSuccess(int code, Map<String, String> params, JSONObject result) {
    }

    public void onResLoginFail(int code, Map<String, String> params, JSONObject result) {
    }
}
