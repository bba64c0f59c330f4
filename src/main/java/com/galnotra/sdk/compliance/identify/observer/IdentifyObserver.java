package com.galnotra.sdk.compliance.identify.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 *  This observer is used to receive real-name authentication status notification, provided for external business layer to receive processing
 *  
 */
public class IdentifyObserver extends BaseObserver {
    /**
     * Only command 300 is handled; every other command is ignored. Failure reads a fourth argument
     * as the authentication data, success reads only three.
     */
    @Override
    public void onUpdate(int cmd, Object[] args) {
        if (cmd == 300) {
            // Fewer than three arguments drops the notification silently, so neither callback
            // fires.
            if (args == null || args.length < 3) return;
            // The unboxing casts throw if an argument is null or of another type.
            boolean isSuccess = (Boolean) args[0];
            int errorCode = (int) args[1];
            Map params = (Map) args[2];
            if (isSuccess){
                onSuccess(cmd, errorCode, params);
            } else {
                JSONObject identifyData = (JSONObject) args[3];
                onFail(cmd, errorCode, params, identifyData);
            }
        }

    }

    /**
     * Callback for authentication success
     *
     * @param cmd the notification command
     * @param errorCode the result code
     * @param params real-name information
     */
    protected void onSuccess(int cmd, int errorCode, Map<String, String> params) {

    }

    /**
     * Callback for authentication failure
     *  
     * @param data real-name authentication information
     */
    protected void onFail(int cmd, int errorCode, Map<String, String> params, JSONObject data) {

    }

}
