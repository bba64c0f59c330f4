/*
 * Forwards three password-reset variants to the server as commands 330, 331 and 335, passing the
 * caller's parameters as given, and reports each reply to observers.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.Map;

import org.json.JSONObject;

public class ResetPassHandler extends BaseProtoHandler {

    public void resetPasswordWithCode(Map<String, String> sentParams) {
        sendHttpsRequest(330, sentParams);
    }

    public void resetPasswordWithPass(Map<String, String> sentParams) {
        sendHttpsRequest(331, sentParams);
    }

    public void resetPasswordWithLogin(Map<String, String> sentParams) {
        sendHttpsRequest(335, sentParams);
    }

    @Override
    protected void onReceive(int cmdID, Map<String, String> sentParams, Bundle bundle, boolean isSuccess, int resultCode, JSONObject resultObj) {
        switch (cmdID) {
            case 330:
            case 331:
            case 335:
                // On success the result code is forced to 0; on failure the server's code is
                // passed through. The reply body is included in both cases.
                if(isSuccess){
                    notifyObservers(cmdID, true, 0, sentParams, resultObj);
                }else {
                    notifyObservers(cmdID, false, resultCode, sentParams, resultObj);
                }
                break;
        }
    }
}
