/*
 * Routes login results from BaseObserver to empty onSuccess and onFail hooks; onUpdate is final,
 * so subclasses can react only through these hooks. Types 1 and 8 are dispatched. Type 5 passes
 * the first check but reaches neither hook. Casting and indexing run inside a try, so a malformed
 * or null args array is logged rather than thrown.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public class LoginObserver extends BaseObserver {
    private static final String TAG = "LoginObserver";
    /**
     * 登录成功
     *
     * @param logMsgType 登录请求方式
     * @param params    登录信息
     * @param result    rawjson
     */
    protected void onSuccess(int logMsgType, final Map<String, String> params, final JSONObject result) {

    }

    /**
     * 登录失败
     *
     * @param errorCode 账号失败原因
     * @param params    出错登录信息
     * @param result    rawjson
     */
    protected void onFail(int errorCode, final Map<String, String> params, final JSONObject result) {

    }

    @Override
    public final void onUpdate(int type, Object[] args) {

        if (type == 1
                || type == 8
                || type == 5) {
            try {
                boolean success = (Boolean) args[0];
                if (success) {
                    // Repeats the type test so that type 5 stops here on both the success and
                    // failure paths.
                    if (type == 1 || type == 8) {
                        onSuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
                    }
                } else {
                    if (type == 1 || type == 8) {
                        onFail(((Integer) args[1]).intValue(),
                                (Map<String, String>) args[2], (JSONObject) args[3]);
                    }
                }
            } catch (Exception e) {
                LLog.e(TAG, "onUpdate error", e);
            }
        }
    }
}
