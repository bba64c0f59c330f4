/*
 * Handles message type 614 by calling sendSuccess or sendFail, which are empty hooks for
 * subclasses. Both receive the type as logMsgType, args[1] as errorCode, the params map and the
 * JSON result. On the success side the map parameter is named result and the JSON one jsonObject.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class VerifyCodeObserver extends BaseObserver {

    protected void sendSuccess(int logMsgType, int errorCode, final Map<String, String> result,
                               final JSONObject jsonObject) {

    }

    protected void sendFail(int logMsgType, int errorCode, final Map<String, String> params,
                            final JSONObject result) {

    }

    @Override
    public void onUpdate(int type, Object[] args) {
        switch (type) {
            case 614:
                // Null args or fewer than three elements are ignored, along with every other type.
                if (null != args && args.length >= 3) {
                    boolean success = (Boolean) args[0];
                    if (success) {
                        sendSuccess(type, (Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
                    } else {
                        sendFail(type, (Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
                    }
                }
                break;
            default:
                break;
        }
    }

}
