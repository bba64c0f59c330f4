/*
 * Turns the generic BaseObserver callback for message type 317 into onSuccess and onFail hooks,
 * which are empty here and meant to be overridden. args is read as success flag, error code,
 * params map and JSON result. The two hooks take params and result in opposite order.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class ActivateObserver extends BaseObserver {

    protected void onSuccess(final Map<String, String> params, final JSONObject result) {

    }

    protected void onFail(int errorCode, final JSONObject result, final Map<String, String> params) {

    }

    @Override
    public void onUpdate(final int type, final Object[] args) {

        switch (type) {
            case 317:
                // Other types, null args, and arrays with fewer than three elements are ignored.
                if (null != args && args.length >= 3) {
                    boolean success = (Boolean) args[0];
                    if (success) {
                        onSuccess((Map<String, String>) args[2], (JSONObject) args[3]);
                    } else {
                        Integer errorCode = (Integer) args[1];
                        onFail(errorCode, (JSONObject) args[3], (Map<String, String>) args[2]);
                    }
                }
                break;
            default:
                break;
        }
    }


}
