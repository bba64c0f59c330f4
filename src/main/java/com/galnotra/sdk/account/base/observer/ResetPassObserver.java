/*
 * Sends message types 335, 330 and 331 the same way to empty onSuccess and onFail hooks; onUpdate
 * is final, so subclasses can react only through these hooks. On success, args[1] becomes
 * logMsgType. On failure, the observed type is passed as logMsgType and args[1] as errorCode.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class ResetPassObserver extends BaseObserver {

    protected void onSuccess(int logMsgType, final Map<String, String> params, final JSONObject result) {

    }

    protected void onFail(int logMsgType, int errorCode, final Map<String, String> params, final JSONObject result) {

    }

    @Override
    public final void onUpdate(int type, Object[] args) {

        if ((type == 335
                || type == 330
                || type == 331)
                && args != null && args.length >= 3) {
            boolean success = (Boolean) args[0];
            if (success) {
                onSuccess((Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
            } else {
                onFail(type, (Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
            }
        }
    }
}
