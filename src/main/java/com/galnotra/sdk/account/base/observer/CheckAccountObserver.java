/*
 * Handles message type 305 by calling checkSuccess or checkFail, both empty hooks for subclasses.
 * Each receives the type, the integer at args[1] as errorCode, the params map and the JSON result,
 * so a subclass sees the code on success too.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class CheckAccountObserver extends BaseObserver {

    protected void checkSuccess(final int type, final int errorCode, final Map<String, String> params, final JSONObject result) {

    }

    protected void checkFail(final int type, final int errorCode, final Map<String, String> params, final JSONObject result) {

    }

    @Override
    public void onUpdate(final int type, final Object[] args) {
        switch (type) {
            case 305:
                // Null args or fewer than three elements are ignored.
                if (null != args && args.length >= 3) {
                    boolean success = (Boolean) args[0];
                    if (success) {
                        checkSuccess(type, (Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
                    } else {
                        checkFail(type, (Integer) args[1], (Map<String, String>) args[2], (JSONObject) args[3]);
                    }
                }
                break;
            default:
                break;
        }
    }

}
