/*
 * Observer base class for type-322 updates. It unpacks the argument array into onSuccess or
 * onFailed, both of which do nothing here and are meant to be overridden. The array layout is
 * success, params, code, JSON, in that order. Other types, or arrays with fewer than 4 elements,
 * are ignored.
 */
package com.galnotra.sdk.gamekit.mobilescore;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

public class MobileScoreObserver extends BaseObserver {
    @Override
    public void onUpdate(int type, Object[] args) {
        switch (type) {
            case 322:
                if (args != null && args.length >= 4) {
                    // The casts rely on the order that MobileScoreHandler passes to
                    // notifyObservers.
                    if ((Boolean) args[0]) {
                        JSONObject response = (JSONObject) args[3];
                        onSuccess(response);
                    } else {
                        Map<String, String> map = null;
                        // When args[1] is not a Map, such as null, onFailed gets a null map but
                        // still gets the code.
                        if (args[1] instanceof Map) {
                            map = (Map<String, String>) args[1];

                            onFailed(map, (Integer) args[2]);
                        } else {
                            onFailed(null, (Integer) args[2]);
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    protected void onSuccess(JSONObject jsonObject) {

    }

    protected void onFailed(Map<String, String> map, int code) {

    }
}
