/*
 * Routes four message types from BaseObserver to bind hooks, all empty here: 2 and 7 go to
 * onSuccess or onFail, 320 to onPgsBindSuccess or onPgsBindFail, and 321 to onUnBindSuccess or
 * onUnBindFail. onUpdate is final, so subclasses can react only through these six hooks. Each args
 * array holds a success flag, an integer, a params map and a JSON result. The integer is passed as
 * the message type on success and as the error code on failure.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class BindObserver extends BaseObserver {

    /**
     * @param msgType
     * @param params
     */
    protected void onUnBindSuccess(int msgType, final Map<String, String> params) {

    }


    /**
     * @param errorCode
     * @param params
     */
    protected void onUnBindFail(int errorCode, final Map<String, String> params) {

    }

    /**
     * 绑定登录成功
     *
     * @param params 登录信息
     * @param result rawjson
     */
    protected void onSuccess(int msgType, final Map<String, String> params, final JSONObject result) {

    }

    /**
     * 绑定登录失败
     *
     * @param errorCode 账号失败原因
     * @param params    出错登录信息
     * @param result    rawjson
     */
    protected void onFail(int errorCode, final Map<String, String> params, final JSONObject result) {

    }

    protected void onPgsBindSuccess(int msgType, final Map<String, String> params, final JSONObject result) {

    }

    protected void onPgsBindFail(int errorCode, final Map<String, String> params, final JSONObject result) {

    }

    @Override
    public final void onUpdate(int type, Object[] args) {

        // Any other type, null args, or fewer than three elements is ignored.
        if ((type == 2
                || type == 7
                || type == 320
                || type == 321)
                && args != null && args.length >= 3) {
            // Unboxing args[0] throws if it is null; unlike LoginObserver, no exception is caught
            // here, so errors propagate to the caller of onUpdate.
            boolean success = (Boolean) args[0];
            if (success) {
                if (type == 2
                        || type == 7) {
                    onSuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
                } else if (type == 320) {
                    onPgsBindSuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
                } else if (type == 321) {
                    // The unbind hooks do not receive the JSON result.
                    onUnBindSuccess((Integer) args[1], (Map<String, String>) args[2]);
                }
            } else {
                if (type == 2
                        || type == 7) {
                    // intValue throws NullPointerException if args[1] is null.
                    onFail(((Integer) args[1]).intValue(),
                            (Map<String, String>) args[2], (JSONObject) args[3]);
                } else if (type == 320) {
                    onPgsBindFail(((Integer) args[1]).intValue(),
                            (Map<String, String>) args[2], (JSONObject) args[3]);
                } else if (type == 321) {
                    onUnBindFail(((Integer) args[1]).intValue(),
                            (Map<String, String>) args[2]);
                }
            }
        }
    }
}
