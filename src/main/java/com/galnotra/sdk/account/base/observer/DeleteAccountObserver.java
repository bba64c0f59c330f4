/*
 * Handles message type 316 from BaseObserver by calling the empty onSuccess or onFail hooks that
 * subclasses override. args is read as success flag, error code, params map and JSON result.
 * onFail takes the result before params, the reverse of onSuccess.
 */
package com.galnotra.sdk.account.base.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class DeleteAccountObserver extends BaseObserver {

    @Override
    public void onUpdate(int type, Object[] args) {

        switch (type) {
            case 316:
                // Null args or fewer than three elements are ignored, as are all other types.
                if (null != args && args.length >= 3) {
                    boolean success = (Boolean) args[0];
                    if (success) {
                        onSuccess((Map<String, String>) args[2], (JSONObject) args[3]);
                    } else {
                        // Unboxing into int throws if the error code is null.
                        int errorCode = (Integer) args[1];
                        onFail(errorCode, (JSONObject) args[3], (Map<String, String>) args[2]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param params
     * @param result
     */
    protected void onSuccess(final Map<String, String> params, final JSONObject result) {

    }

    /**
     * @param errorCode
     * @param result
     * @param params
     */
    protected void onFail(int errorCode, final JSONObject result, final Map<String, String> params) {

    }
}
