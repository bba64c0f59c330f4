/*
 * Sends the real-name identification request as message type 300, attaching the current user's uid
 * and token. It then turns the response into user-info updates and observer notifications. A
 * successful response is applied only when its app_uid still matches the logged-in user. Each
 * request and each outcome is also reported as a funnel event.
 */
package com.galnotra.sdk.compliance.identify.handler;

import android.os.Bundle;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.FunnelTrace;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentifyHandler extends BaseProtoHandler {

    public void sendIdentifyRequest(HashMap<String, String> params) {
        FunnelTrace.newAction("realname_funnel","realname_request").report();
        if (params == null) {
            onReceive(300, null, null, false, 10021002, null);
            return;
        }
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        User user = null;
        if (accountService != null) {
            user = accountService.getCurrentUser();
        }
        // With no logged-in user, the seven-argument onReceive is called directly. Observers then
        // get a failure with code -3, and the funnel records result 2.
        if (user == null) {
            onReceive(300, null, null, false, -3, null, null);
            return ;
        }

        // This writes into the caller's map, and this app_uid is the value handleIdentityResult
        // later compares with the current user.
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());

        sendHttpsRequest(300, params);
    }

    @Override
    protected void onReceive(int msgType, Map<String, String> params, Bundle extra, boolean bSuccess, int errcode, JSONObject data, JSONObject result) {
        LLog.d("identify "+bSuccess);
        // Only message type 300 is handled, and any other type is ignored.
        switch (msgType) {
            case 300:
                handleIdentityResult(msgType, params, bSuccess, errcode, data, result);
                break;
        }
    }

    @Override
    protected void onReceive(int msgType, Map<String, String> params, Bundle extra, boolean bSuccess, int errcode, JSONObject data) {
    }

    private void handleIdentityResult(int msgType, Map<String, String> params, boolean bSuccess, int errcode, JSONObject data, JSONObject result) {
        LLog.d("bSuccess = " + bSuccess + ", errcode = " + errcode + ",data = " + data + ", result = " + result);
        User currentUser;
        if (bSuccess) {
            FunnelTrace.newAction("realname_funnel","realname_result")
                    .putAttribute("result","1")
                    .report();

            AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
            currentUser = null;
            if (accountService != null) {
                currentUser = accountService.getCurrentUser();
            }
            // A user who logged out before the response arrived turns a server success into a
            // failure with code -3.
            if (currentUser == null) {
                notifyObservers(msgType, false, -3, params, null, null);
                return;
            }

            String appUid = String.valueOf(currentUser.getAppUid());

            // The response must belong to the user who is currently logged in
            if (params == null || !appUid.equals(params.get("app_uid"))) {
                notifyObservers(msgType, false, 10021004, params, null, null);
                return;
            }

            // Each flag is updated only when its key is present, so absent keys keep the previous
            // userInfo values. The fallbacks apply only when a key exists but can't be read as the
            // expected type. For example, {"is_rn":"yes"} yields false and {"age_level":"x"}
            // yields 3, while {"is_rn":"true"} is coerced to true.
            if (data != null) {
                boolean isIdentified;
                if (data.has("is_rn")) {
                    isIdentified = data.optBoolean("is_rn", false);
                    currentUser.userInfo.setIdentified(isIdentified);
                }
                boolean isAbusePrevented;
                if (data.has("is_adult")) {
                    isAbusePrevented = data.optBoolean("is_adult", false);
                    currentUser.userInfo.setAbusePrevented(isAbusePrevented);
                }
                boolean canPlay;
                if (data.has("can_play")) {
                    canPlay = data.optBoolean("can_play", true);
                    LLog.i("Identify", "[updateUserInfo]" + currentUser.getAppUid() + " canPlay: " + canPlay);
                    currentUser.userInfo.setCanPlay(canPlay);
                }
                if (data.has("age_level")) {
                    try {
                        int ageLevel = data.optInt("age_level", 3);
                        currentUser.userInfo.setAgeLevel(ageLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Success is notified even when data is null, leaving userInfo unchanged.
            notifyObservers(msgType, true, 0, params);
        } else {
            FunnelTrace.newAction("realname_funnel","realname_result")
                    .putAttribute("result","2")
                    .putAttribute("code", String.valueOf(errcode))
                    .report();
            // Failures forward the raw data and result so that observers can inspect them, for
            // example to start a captcha.
            notifyObservers(msgType, false, errcode, params, data, result);
        }
    }

}
