/*
 * Handles message types 303 and 304 with a layout different from the other observers: args[1] is
 * the params map, and args[2] is the JSON result on success or an int error code on failure.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class ThirdAuthObserver extends BaseObserver {

    protected void onSuccess(final Map<String, String> params, final JSONObject result) {

    }

    protected void onFail(final Map<String, String> params, int errorCode) {

    }

    @Override
    public void onUpdate(int type, Object[] args) {
        switch (type) {
            case 303:
            case 304:
                // args must be non-null with at least three elements; there is no check or catch
                // here.
                boolean success = (boolean) args[0];
                if (success) {
                    onSuccess((Map<String, String>) args[1], (JSONObject) args[2]);
                } else {
                    onFail((Map<String, String>) args[1], (int) args[2]);
                }
                break;
            default:
                break;
        }
    }
}
