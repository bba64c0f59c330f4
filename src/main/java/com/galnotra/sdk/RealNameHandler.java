/*
 * Sends a real-name verification for the logged-in user and records the result on that user.
 * submitRealName adds the app id and the user's uid and token to the form fields and sends command
 * 300. onReceive updates the user's identified flag from the reply and then notifies observers.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 旧版实名提交（SDKRuntime 的 handler 14）：当前用户的姓名、证件号、生日等发往实名认证（cmd 300），
 * 结果由 {@link ResultCallback} 接收
 */
public class RealNameHandler extends BaseProtoHandler {

    public static final int CMD_REAL_NAME = 300;

    /**
     * @param birthday 生日 yyyyMMdd
     * @param idDate   证件签发日期 yyyyMMdd
     */
    public void submitRealName(String name, String birthday, String idNo, String sex, String place,
                               String idDate, String email, String phone) {
        Map<String, String> params = new HashMap<>();
        User user = UserManager.getInstance().getCurrentUser();
        // With no logged-in user, nothing is sent and observers get code -3 with the empty map.
        if (user == null) {
            notifyObservers(CMD_REAL_NAME, false, -3, params);
            return;
        }
        params.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        params.put("name", name);
        params.put("id_card", idNo);
        params.put("birthday", birthday);
        // Null optional fields become empty strings, while name, id number, birthday and issue
        // date are sent as given.
        params.put("sex", sex == null ? "" : sex);
        params.put("place", place == null ? "" : place);
        params.put("id_date", idDate);
        params.put("email", email == null ? "" : email);
        params.put("phone", phone == null ? "" : phone);
        sendHttpsRequest(CMD_REAL_NAME, params);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data) {
        if (cmd == CMD_REAL_NAME) {
            User user = UserManager.getInstance().getCurrentUser();
            // The flag changes only when the reply succeeded and carries is_rn.
            if (success && user != null && data != null && data.has("is_rn")) {
                user.userInfo.setIdentified(data.optBoolean("is_rn", false));
            }
            // Observers hear every reply to command 300, whether it succeeded or failed.
            notifyObservers(cmd, success, errCode, params);
        }
    }
}
